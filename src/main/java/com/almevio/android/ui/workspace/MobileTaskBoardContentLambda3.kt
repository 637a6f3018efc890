/*
 * Shared object that accepts a task row and deliberately does nothing.
 */
package com.almevio.android.ui.workspace

internal object MobileTaskBoardContentLambda3 : ((MobileTaskRow) -> Unit) {
    override fun invoke(row: MobileTaskRow) = Unit
}
