/*
 * A no-op callback that takes one String, ignores it and returns Unit.
 */
package com.almevio.android.ui.workspace

internal object MobileTaskBoardContentCallback13 : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
