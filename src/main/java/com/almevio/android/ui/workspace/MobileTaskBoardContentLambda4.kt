/*
 * Stateless callback that ignores its task row argument and returns Unit.
 */
package com.almevio.android.ui.workspace

internal object MobileTaskBoardContentLambda4 : ((MobileTaskRow) -> Unit) {
    override fun invoke(row: MobileTaskRow) = Unit
}
