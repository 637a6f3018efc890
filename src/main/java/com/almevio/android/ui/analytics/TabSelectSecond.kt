/*
 * Selects tab index 1 by calling the supplied onTabSelected callback.
 */
package com.almevio.android.ui.analytics

internal class TabSelectSecond(private val onTabSelected: (Int) -> Unit) : () -> Unit {
    override fun invoke() {
        onTabSelected(1)
    }
}
