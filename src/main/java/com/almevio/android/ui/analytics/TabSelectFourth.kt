/*
 * Selects tab index 3 by calling the supplied onTabSelected callback.
 */
package com.almevio.android.ui.analytics

internal class TabSelectFourth(private val onTabSelected: (Int) -> Unit) : () -> Unit {
    override fun invoke() {
        onTabSelected(3)
    }
}
