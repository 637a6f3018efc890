/*
 * Returns a change callback that first stores the new field value. It then passes the new text,
 * the selection start as the cursor position, and the three suggestion states to
 * detectHashtagInput.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

/**
 * 哈希标签输入变化处理函数
 */
@Composable
internal fun HashtagInputChangeHandler(
    inputTextValue: MutableState<TextFieldValue>,
    showTagSuggestions: MutableState<Boolean>,
    currentHashtagSearch: MutableState<String>,
    hashtagStartIndex: MutableState<Int>
): (TextFieldValue) -> Unit {
    return handleHashtagInputChange@{ newValue ->
        inputTextValue.value = newValue

        // 检测哈希标签输入
        detectHashtagInput(
            text = newValue.text,
            cursorPosition = newValue.selection.start,
            showTagSuggestions = showTagSuggestions,
            currentHashtagSearch = currentHashtagSearch,
            hashtagStartIndex = hashtagStartIndex
        )
    }
}
