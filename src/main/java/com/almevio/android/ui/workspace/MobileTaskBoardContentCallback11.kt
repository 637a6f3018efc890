/*
 * A no-argument callback whose invoke returns Unit without any effect.
 */
package com.almevio.android.ui.workspace

internal object MobileTaskBoardContentCallback11 : () -> Unit {
    override fun invoke() = Unit
}
