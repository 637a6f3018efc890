/*
 * Draws a tag as a small label prefixed with '#', padded 6dp by 2dp at 11sp, colored by
 * tagChipColor from the tag and tagColors.
 */
package com.almevio.android.ui.timeline

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class DayDetailTagLabel(
    private val tag: String,
    private val tagColors: Map<String, String>
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // A tag named work displays as #work.
        val s = "#" + tag
        Text(text = s, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = tagChipColor(tag, tagColors), fontSize = 11.sp)
    }
}
