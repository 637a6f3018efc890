/*
 * Singleton one-Int callback that ignores its argument and does nothing.
 */
package com.almevio.android.ui.notifications

/** MobileNoticeContent 内嵌的空 lambda。 */
internal object MobileNoticeContentLambda3 : (Int) -> Unit {
    override fun invoke(p1: Int) = Unit
}
