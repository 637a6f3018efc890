/*
 * Composable icon for the search toggle that reads the shared isSearchMode state each time it
 * composes.
 */
package com.almevio.android.ui.tag

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * 搜索图标（根据当前模式显示不同图标）
 */
internal class TagSearchIcon(
    private val isSearchMode: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // With search mode on, this shows a close icon described as closing search; otherwise it
        // shows a search icon. Because it reads MutableState.value, any change to that state
        // recomposes the icon.
        Icon(
            imageVector = if (isSearchMode.value) Icons.Default.Close else Icons.Default.Search,
            contentDescription = if (isSearchMode.value) "关闭搜索" else "搜索"
        )
    }
}
