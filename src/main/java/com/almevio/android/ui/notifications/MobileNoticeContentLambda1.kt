/*
 * Singleton no-argument callback whose invoke does nothing and returns Unit.
 */
package com.almevio.android.ui.notifications

/** MobileNoticeContent 内嵌的空 lambda。 */
internal object MobileNoticeContentLambda1 : () -> Unit {
    override fun invoke() = Unit
}
