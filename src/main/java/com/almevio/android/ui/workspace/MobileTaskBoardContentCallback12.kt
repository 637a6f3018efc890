/*
 * A stand-alone no-op object usable wherever a parameterless lambda is expected.
 */
package com.almevio.android.ui.workspace

internal object MobileTaskBoardContentCallback12 : () -> Unit {
    override fun invoke() = Unit
}
