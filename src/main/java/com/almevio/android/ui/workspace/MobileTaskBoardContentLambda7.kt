package com.almevio.android.ui.workspace

/**
 * Parameterless action whose invoke does nothing; one shared instance serves all callers.
 */
internal object MobileTaskBoardContentLambda7 : (() -> Unit) {
    override fun invoke() = Unit
}
