/*
 * Confirm button label that appends the selected count when any tag is chosen, e.g. three tags
 * gives the base text plus (3).
 */
package com.almevio.android.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.TagSelectorConfirmLabel(internalSelectedTags: MutableState<List<String>>) {
    Text(if (internalSelectedTags.value.isNotEmpty()) "确定 (${internalSelectedTags.value.size})" else "确定")
}
