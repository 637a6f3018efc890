/*
 * Callback that sets the shared show-all-records flag to true; repeated calls change nothing.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

private class ExpandAllRecords(var showAllRecords: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAllRecords.value = true
    }
}
