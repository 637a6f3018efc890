/*
 * Draws one FAQ entry inside a column: a clickable row with the question (faq.first) and an expand
 * or collapse icon, followed by the answer (faq.second), which shows only while the open state is
 * true. A click runs MobileMemberFaqToggle on that same state, and the recomposition swaps the
 * icon and shows or hides the answer.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MobileMemberFaqCard(
    private val openState: MutableState<Boolean>,
    private val faq: Pair<String, String>,
    private val colors: androidx.compose.material3.ColorScheme,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // A new toggle is built on every recomposition, but it only holds the state object, so
        // each click flips whatever value the state has at that moment.
        Row(
            Modifier.fillMaxWidth().clickable(onClick = MobileMemberFaqToggle(openState)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the question all leftover width, which keeps the 18dp icon at the
            // row's end.
            Text(faq.first, Modifier.weight(1f), color = colors.onSurface, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Icon(
                if (openState.value) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                contentDescription = null,
                Modifier.size(18.dp),
                tint = colors.onSurfaceVariant,
                )
        }
        if (openState.value) Text(faq.second, color = colors.onSurfaceVariant, fontSize = 12.sp, lineHeight = 18.sp)
    }
}
