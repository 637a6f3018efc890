/*
 * Reading the selection state during composition makes the count follow every change; with three
 * tags selected the label shows 3.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** TagSelectorDialog 确认按钮文本 */
internal class TagSelectorConfirmLabel(private val selectedTags: MutableState<List<String>>) {
    @Composable context(_: RowScope)
    operator fun invoke() { Text("确定 (${selectedTags.value.size})") }
}
