/*
 * Forwards the tapped tag and four shared editor states to selectRecordEditTagSuggestion.
 */
package com.almevio.android.ui.home.components

import androidx.compose.ui.text.input.TextFieldValue

// Inserts the tapped tag suggestion into the input text.
internal class TagSuggestionClick(private val tag: String, private val inputTextValue: androidx.compose.runtime.MutableState<TextFieldValue>, private val hashtagStartIndex: androidx.compose.runtime.MutableState<Int>, private val showTagSuggestions: androidx.compose.runtime.MutableState<Boolean>, private val currentHashtagSearch: androidx.compose.runtime.MutableState<String>) : () -> Unit {
    override fun invoke() {
        // The handler keeps no state of its own. It passes the same holders that track the hashtag
        // being typed.
        selectTagSuggestion(
            inputTextValue,
            hashtagStartIndex,
            showTagSuggestions,
            currentHashtagSearch,
            tag
        )
    }
}
