/*
 * Shared singleton callback that takes no arguments and has no effect when invoked.
 */
package com.almevio.android.ui.notifications

/** MobileNoticeContent 内嵌的空 lambda。 */
internal object MobileNoticeContentLambda2 : () -> Unit {
    override fun invoke() = Unit
}
