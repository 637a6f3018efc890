/*
 * Singleton no-op handler; invoking it returns Unit with no side effects.
 */
package com.almevio.android.ui.analytics

/** 空操作。 */
private object AnalyticsScreenEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
