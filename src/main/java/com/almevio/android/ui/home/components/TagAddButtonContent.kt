/*
 * Draws the inside of the add-tag button as a row: a plus icon, a 6 dp gap and a text label.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.TagAddButtonContent(selectedTags: MutableState<Set<String>>) {
    Icon(
        imageVector = Icons.Default.Add,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(Modifier.width(6.dp))
    // The label reads selectedTags, so it switches from the first-tag prompt to the add-more
    // prompt once any tag is selected.
    Text(
        text = if (selectedTags.value.isEmpty()) "添加标签" else "添加更多标签",
        fontSize = 14.sp
    )
}
