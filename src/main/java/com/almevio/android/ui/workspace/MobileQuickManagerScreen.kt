/*
 * Draws a list of quick items as one rounded white card, with one tappable row per item and thin
 * dividers between rows. quickItemContent builds no UI when called; it returns a composable lambda
 * that the caller runs inside a lazy list's item scope, so the whole list becomes a single lazy
 * item. Each row gets an accent ring color from its first tag, shows its name and a detail line,
 * and passes taps to onEdit.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * An empty list still draws the card, just with no rows in it.
 */
private fun quickItemContent(scheme: ColorScheme, list: List<MobileQuickItem>, map: Map<String, String>, state: MobileLibraryState, onEdit: (MobileQuickItem) -> Unit): @Composable LazyItemScope.() -> Unit = {
    val rowShape = RoundedCornerShape(18.dp)
    val borderStroke = BorderStroke(0.5.dp, scheme.outlineVariant.copy(alpha = 0.55f))
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = rowShape,
        color = Color.White,
        shadowElevation = 1.dp,
        border = borderStroke,
    ) {
        Column(Modifier.fillMaxWidth()) {
            list.forEachIndexed { index, item ->
                val first = item.tags.firstOrNull() ?: ("quick:" + item.id)
                // Falls back to the theme's primary color when the tag color cannot be parsed
                val accent = runCatching { Color(android.graphics.Color.parseColor(MobileLibraryRules.color(first, map))) }.getOrElse { scheme.primary }
                // Joins the subtitle and the display forms of all tags with " · ". Subtitle
                // "Daily" with tags a and b gives "Daily · " plus displayTag(a), " · ", then
                // displayTag(b). With no tags, only the subtitle is shown and no separator is
                // added.
                val detail = buildString {
                    append(item.subtitle)
                    if (item.tags.isNotEmpty()) append(" · ").append(item.tags.joinToString(" · ") { tag -> MobileLibraryRules.displayTag(tag) })
                }
                // Because clickable comes before padding, the padded area also takes taps. Taps
                // are ignored until state is loaded and while it is busy.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(enabled = state.loaded && !state.busy) { onEdit(item) }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(11.dp),
                ) {
                    // Only the border is drawn, so the accent appears as a ring with a see-through
                    // middle.
                    Box(Modifier.size(11.dp).border(2.2.dp, accent, CircleShape))
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(item.name, color = Color(0xFF111827), fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(detail, color = Color(0xFF6B7280), fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    Icon(Icons.Outlined.ChevronRight, null, Modifier.size(17.dp), tint = Color(0xFFCBD5E1))
                }
                // A divider goes only between rows, never after the last one. Its 36dp start inset
                // equals 14dp row padding plus the 11dp ring plus 11dp spacing, so it lines up
                // with the text column.
                if (index < list.lastIndex) Divider(Modifier.padding(start = 36.dp, end = 14.dp), thickness = 0.5.dp, color = Color(0xFFF1F5F9))
            }
        }
    }
}
