/*
 * Shows quick buttons as a wrapping grid of outlined pill chips with 8dp gaps both ways, each chip
 * holding a colored ring and a short label. Both the ring color and the label text come from
 * MobileLibraryRules. A tap calls onPick and a long press calls onLongPick if one was given. The
 * enabled flag turns off both gestures at once.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.QuickButton

@Composable
fun MobileQuickChips(
    buttons: List<QuickButton>,
    colors: Map<String, String> = emptyMap(),
    enabled: Boolean = true,
    onLongPick: ((QuickButton) -> Unit)? = null,
    onPick: (QuickButton) -> Unit,
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The test tag uses the name when the id is null, so two id-less buttons with the same
        // name share a tag.
        buttons.forEach { button ->
            Surface(
                shape = RoundedCornerShape(24.dp),
                color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                modifier = Modifier
                    .heightIn(min = 44.dp)
                    .testTag("quick-chip-${button.id ?: button.name}")
                    .semantics { contentDescription = button.name }
                    .combinedClickable(
                        enabled = enabled,
                        onClick = { onPick(button) },
                        onLongClick = { onLongPick?.invoke(button) }
                    )
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // libraryColor falls back to a fixed colour when quickColor's string is not
                    // one Color.parseColor reads.
                    val dotColor = libraryColor(MobileLibraryRules.quickColor(button.id, button.name, button.tags, colors))
                    // A 2dp border on a 9dp box draws a ring with a small hollow centre, not a
                    // filled dot.
                    Box(Modifier.size(9.dp).border(2.dp, dotColor, CircleShape))
                    Spacer(Modifier.width(7.dp))
                    Text(MobileLibraryRules.quickLabel(button.name), color = MaterialTheme.colorScheme.onSurface)
                }
            }
        }
    }
}
