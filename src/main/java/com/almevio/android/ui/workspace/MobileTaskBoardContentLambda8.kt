package com.almevio.android.ui.workspace

/**
 * Accepts a Boolean and discards it, so calling it has no effect.
 */
internal object MobileTaskBoardContentLambda8 : ((Boolean) -> Unit) {
    override fun invoke(value: Boolean) = Unit
}
