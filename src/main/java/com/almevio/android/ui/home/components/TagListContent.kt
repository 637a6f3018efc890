/*
 * Builds lazy-list content that shows each selected tag as a chip the user can remove.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private fun tagListContent(selectedTags: MutableState<Set<String>>): LazyListScope.() -> Unit = {
    val tagList = selectedTags.value.toList()
    items(tagList) { tag ->
        TagChip(
            text = tag,
            modifier = Modifier.padding(end = 6.dp),
            onRemove = {
                selectedTags.value = selectedTags.value - tag
            }
        )
    }
}
