/*
 * Callback that selects a record and opens its action menu.
 */
package com.almevio.android.ui.home

import com.almevio.android.data.model.TimeRecord

/**
 * 选中记录并打开记录操作菜单。
 */
internal class OpenRecordActionMenu(
    private val selectedRecord: androidx.compose.runtime.MutableState<TimeRecord?>,
    private val showRecordActionMenu: androidx.compose.runtime.MutableState<Boolean>,
) : (TimeRecord) -> Unit {
    override fun invoke(record: TimeRecord) {
        // The record is stored first, so the selection is already set when the menu flag turns
        // true.
        selectedRecord.value = record
        showRecordActionMenu.value = true
    }
}
