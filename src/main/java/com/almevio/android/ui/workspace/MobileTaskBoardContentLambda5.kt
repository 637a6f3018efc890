/*
 * Task row callback with an empty body; invoking it changes nothing.
 */
package com.almevio.android.ui.workspace

internal object MobileTaskBoardContentLambda5 : ((MobileTaskRow) -> Unit) {
    override fun invoke(row: MobileTaskRow) = Unit
}
