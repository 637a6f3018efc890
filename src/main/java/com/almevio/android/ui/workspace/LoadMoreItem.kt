/*
 * Shows a text button that requests another page by incrementing a shared counter, and disables
 * itself with a loading label while the shared flag is true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
private fun LazyItemScope.LoadMoreItem(more: MutableIntState, loading: MutableState<Boolean>) {
    TextButton(
        onClick = { more.intValue += 1 },
        enabled = !loading.value,
    ) {
        Text(if (loading.value) "加载中…" else "加载更多")
    }
}
