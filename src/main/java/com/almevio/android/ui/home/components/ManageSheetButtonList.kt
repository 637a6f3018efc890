/*
 * Builds lazy-list content for the button management sheet, where each item's edit and delete taps
 * write into MutableState holders owned by the caller. For non-VIP users, index 4 and above (the
 * fifth button onward) is locked, and tapping edit on it opens the VIP screen instead.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.QuickButton

internal fun manageSheetButtonList(
    displayButtons: List<DisplayButtonItem>,
    isVIP: Boolean,
    onNavigateToVip: () -> Unit,
    editingIndex: MutableState<Int>,
    editingButton: MutableState<QuickButton?>,
    showDeleteConfirm: MutableState<QuickButton?>,
): LazyListScope.() -> Unit = {
    itemsIndexed(displayButtons) { _, item ->
        // 非 VIP 用户只能编辑前 4 个按钮
        QuickButtonManageItem(
            item = item,
            isLocked = !isVIP && item.index >= 4,
            onEdit = {
                if (!isVIP && item.index >= 4) {
                    onNavigateToVip()
                } else {
                    editingIndex.value = item.index
                    editingButton.value = item.button
                }
            },
            onDelete = {
                if (item.isCustom && item.button.id != null) {
                    // Only a custom button that has an id can open the delete confirmation; any
                    // other delete tap does nothing.
                    showDeleteConfirm.value = item.button
                }
            }
        )
    }
}
