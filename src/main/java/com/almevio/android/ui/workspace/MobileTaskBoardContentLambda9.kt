package com.almevio.android.ui.workspace

/**
 * Accepts an Int value and ignores it; invoking it has no effect.
 */
internal object MobileTaskBoardContentLambda9 : ((Int) -> Unit) {
    override fun invoke(value: Int) = Unit
}
