/*
 * Stateless singleton () -> Unit whose invoke returns Unit without side effects.
 */
package com.almevio.android.ui.notifications

/** MobileNoticeContent 内嵌的空 lambda。 */
internal object MobileNoticeContentLambda4 : () -> Unit {
    override fun invoke() = Unit
}
