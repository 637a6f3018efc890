package com.almevio.android.ui.analytics

import androidx.compose.runtime.MutableState

/**
 * Tab-selection callback that writes the chosen tab into shared state, with the same
 * (AnalyticsTab) -> Unit shape that the fixed-tab actions wrap.
 */
internal class SelectTabAction(
    private val selectedTab: MutableState<AnalyticsTab>
) : (AnalyticsTab) -> Unit {
    override fun invoke(it: AnalyticsTab) {
        selectedTab.value = it
    }
}
