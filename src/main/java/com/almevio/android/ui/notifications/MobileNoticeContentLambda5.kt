/*
 * Another no-op singleton no-argument callback, where every call simply returns Unit.
 */
package com.almevio.android.ui.notifications

/** MobileNoticeContent 内嵌的空 lambda。 */
internal object MobileNoticeContentLambda5 : () -> Unit {
    override fun invoke() = Unit
}
