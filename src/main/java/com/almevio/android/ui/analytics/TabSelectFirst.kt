/*
 * Selects tab index 0 by calling the supplied onTabSelected callback.
 */
package com.almevio.android.ui.analytics

internal class TabSelectFirst(private val onTabSelected: (Int) -> Unit) : () -> Unit {
    override fun invoke() {
        onTabSelected(0)
    }
}
