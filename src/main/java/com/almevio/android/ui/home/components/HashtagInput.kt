/*
 * 输入框中的 #标签：光标处识别正在输入的标签（打开建议），以及点选建议后替换为完整标签。
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/** 光标前最近的 '#' 到光标之间没有空白时，视为正在输入标签。 */
internal fun detectHashtagInput(
    text: String,
    cursorPosition: Int,
    showTagSuggestions: MutableState<Boolean>,
    currentHashtagSearch: MutableState<String>,
    hashtagStartIndex: MutableState<Int>
) {
    // Only text before the cursor matters, and the cursor is clamped into 0..length. For example,
    // 'read #wor' with the cursor at 9 gives hashIndex 5, search 'wor' and suggestions on. 'read
    // #wo x' with the cursor at its end has a space after '#', so every state is reset.
    val before = text.take(cursorPosition.coerceIn(0, text.length))
    val hashIndex = before.lastIndexOf('#')
    if (hashIndex >= 0 && before.substring(hashIndex + 1).none { it.isWhitespace() }) {
        hashtagStartIndex.value = hashIndex
        currentHashtagSearch.value = before.substring(hashIndex + 1)
        showTagSuggestions.value = true
    } else {
        hashtagStartIndex.value = -1
        currentHashtagSearch.value = ""
        showTagSuggestions.value = false
    }
}

/** 用选中的标签替换 '#' 起到光标处的内容，并在其后补一个空格。 */
internal fun selectTagSuggestion(
    inputTextValue: MutableState<TextFieldValue>,
    hashtagStartIndex: MutableState<Int>,
    showTagSuggestions: MutableState<Boolean>,
    currentHashtagSearch: MutableState<String>,
    tag: String
) {
    val value = inputTextValue.value
    val start = hashtagStartIndex.value
    if (start >= 0 && start <= value.text.length) {
        // The replaced span is the '#' plus the stored search text, not the live cursor position.
        // For 'read #wo more' with start 5 and search 'wo', end is 8, the result is 'read #work
        // more', and the cursor lands at 5+4+2 = 11, just past the added space.
        val end = (start + 1 + currentHashtagSearch.value.length).coerceAtMost(value.text.length)
        val newText = value.text.substring(0, start) + "#" + tag + " " + value.text.substring(end)
        val cursor = start + tag.length + 2
        inputTextValue.value = TextFieldValue(newText, TextRange(cursor.coerceAtMost(newText.length)))
    }
    // These resets run even when start is out of range, so a stale index closes the suggestions
    // without editing the text.
    hashtagStartIndex.value = -1
    currentHashtagSearch.value = ""
    showTagSuggestions.value = false
}
