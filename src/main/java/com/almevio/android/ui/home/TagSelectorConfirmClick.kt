/*
 * Hands the current selected-tag list to onConfirm without changing the state.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

fun TagSelectorConfirmClick(
    onConfirm: (List<String>) -> Unit,
    internalSelectedTags: MutableState<List<String>>
) {
    onConfirm(internalSelectedTags.value)
}
