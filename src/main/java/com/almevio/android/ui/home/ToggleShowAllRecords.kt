/*
 * Callback that flips the shared show-all-records flag, so successive calls alternate between
 * expanded and collapsed.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

private class ToggleShowAllRecords(var showAllRecords: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAllRecords.value = !showAllRecords.value
    }
}
