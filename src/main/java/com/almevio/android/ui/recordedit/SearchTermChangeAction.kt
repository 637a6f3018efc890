/*
 * Stores each edit of the search field as the new search term, unfiltered and untrimmed.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

/** TagSelectorDialog 搜索输入 onValueChange */
internal class SearchTermChangeAction(private val searchTerm: MutableState<String>) {
    operator fun invoke(it: String) { searchTerm.value = it }
}
