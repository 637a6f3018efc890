/*
 * Singleton row handler that discards the given MobileTaskRow without side effects.
 */
package com.almevio.android.ui.workspace

internal object MobileTaskBoardContentLambda6 : ((MobileTaskRow) -> Unit) {
    override fun invoke(row: MobileTaskRow) = Unit
}
