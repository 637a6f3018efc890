/*
 * Selects tab index 2 by calling the supplied onTabSelected callback.
 */
package com.almevio.android.ui.analytics

internal class TabSelectThird(private val onTabSelected: (Int) -> Unit) : () -> Unit {
    override fun invoke() {
        onTabSelected(2)
    }
}
