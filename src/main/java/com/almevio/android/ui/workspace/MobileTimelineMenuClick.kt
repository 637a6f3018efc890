/*
 * Menu item callback that closes the shared menu state first, then runs the wrapped click action.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileTimelineMenuClick(
    private val onClick: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        menu.value = false
        onClick()
    }
}
