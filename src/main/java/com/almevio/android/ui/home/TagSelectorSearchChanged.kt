/*
 * Stores the typed search text in the shared state, replacing the old value.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

fun TagSelectorSearchChanged(searchTerm: MutableState<String>, value: String) {
    searchTerm.value = value
}
