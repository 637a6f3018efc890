/*
 * Flips the view mode between list and card; any value other than LIST becomes LIST.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

internal class ToggleViewModeAction(
    private val viewMode: MutableState<TagViewMode>,
) : () -> Unit {
    override fun invoke() {
        viewMode.value = if (viewMode.value == TagViewMode.LIST) TagViewMode.CARD else TagViewMode.LIST
    }
}
