/*
 * Wraps a MutableState as a callback that replaces the tag search text.
 */
package com.almevio.android.ui.timeline

import androidx.compose.runtime.MutableState

private class TagSearchSetter(private val tagSearch: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        tagSearch.value = it
    }
}
