/*
 * The building blocks of the preferences screen: a titled group card and one tappable row with an
 * optional description on its right.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Puts a small label above a rounded, bordered card. The content lambda runs in a full-width
 * Column inside the card, so rows stack edge to edge with no gap between them.
 */
@Composable
fun PreferenceGroup(title: String, content: @Composable ColumnScope.() -> Unit) {
    val colors = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, Modifier.padding(start = 4.dp), color = colors.onSurfaceVariant, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        // The arguments are modifier, shape and color by position. The surface color is made fully
        // opaque whatever alpha the theme gives it, and the border is faint and thin.
        Surface(
            Modifier.fillMaxWidth(),
            RoundedCornerShape(18.dp),
            colors.surface.copy(alpha = 1f),
            border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.55f)),
        ) {
            Column(Modifier.fillMaxWidth(), content = content)
        }
    }
}

/**
 * The whole row is the tap target. When enabled is false, the click does nothing and the title
 * dims to onSurfaceVariant. A null desc shows as empty text that still takes the remaining width.
 */
@Composable
fun PreferenceRow(title: String, desc: String? = null, enabled: Boolean = true, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(title, color = if (enabled) colors.onSurface else colors.onSurfaceVariant, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // weight(1f) gives the description all the space the title leaves, right-aligned. A long
        // value is cut to one line with an ellipsis, while the title keeps its width.
        Text(
            desc.orEmpty(),
            Modifier.weight(1f),
            color = colors.onSurfaceVariant,
            fontSize = 13.sp,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
