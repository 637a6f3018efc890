/*
 * Gives the sort button one callback that opens the sort picker for the current tab. The tab is
 * checked at click time, not when the action is built.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.almevio.android.viewmodel.TodoViewModel

@Composable
internal fun rememberTabSortPickerAction(
    selectedTab: State<TodoViewModel.TodoTab>,
    showInboxSortPicker: MutableState<Boolean>,
    showTodaySortPicker: MutableState<Boolean>
): () -> Unit {
    // The tab is held as a State and read inside invoke, so the remembered instance still picks
    // the right picker after the tab changes, without being rebuilt.
    return remember(selectedTab, showInboxSortPicker, showTodaySortPicker) {
        TabSortPickerAction(selectedTab, showInboxSortPicker, showTodaySortPicker)
    }
}

// Opens the inbox sort picker on the inbox tab, the today sort picker otherwise.
@Stable
private class TabSortPickerAction(
    private val selectedTab: State<TodoViewModel.TodoTab>,
    private val showInboxSortPicker: MutableState<Boolean>,
    private val showTodaySortPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Every tab other than INBOX opens the today picker, and neither flag is reset here.
        if (selectedTab.value == TodoViewModel.TodoTab.INBOX) {
            showInboxSortPicker.value = true
        } else {
            showTodaySortPicker.value = true
        }
    }
}
