/*
 * A no-argument callable that passes the Timeline route to onSelectTab, which switches the view to
 * that tab.
 */
package com.almevio.android.ui.home

import com.almevio.android.ui.navigation.Screen

@Suppress("UNUSED_PARAMETER")
private class OpenTimelineTab(
    private val onSelectTab: (String) -> Unit,
)
 : Function0<Unit> {
    override fun invoke() {
        onSelectTab(Screen.Timeline.route)
    }
}
