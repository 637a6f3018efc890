/*
 * When invoked, it sends the Timeline route to onSelectTab, the same navigation that
 * OpenTimelineTab performs.
 */
package com.almevio.android.ui.home

import com.almevio.android.ui.navigation.Screen

@Suppress("UNUSED_PARAMETER")
private class OpenTimelineFromShare(
    private val onSelectTab: (String) -> Unit,
)
 : Function0<Unit> {
    override fun invoke() {
        onSelectTab(Screen.Timeline.route)
    }
}
