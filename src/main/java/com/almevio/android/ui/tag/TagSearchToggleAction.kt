/*
 * Click action that toggles search mode and clears the search text when search mode ends.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

/**
 * 搜索按钮点击动作
 */
internal class TagSearchToggleAction(
    private val onSearchTextChange: (String) -> Unit,
    private val isSearchMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isSearchMode.value = !isSearchMode.value
        // The flip happens first, so this check sees the new value. Going from true to false calls
        // onSearchTextChange(""), while entering search mode keeps the text.
        if (!isSearchMode.value) {
            onSearchTextChange("")
        }
    }
}
