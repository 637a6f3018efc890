/*
 * Renders search hits as stacked cards inside a lazy list, one item per hit, each showing the day,
 * time range, an optional duration badge, the hit's content and optional tag chips. Colours come
 * from the passed ColorScheme, so cards follow the current theme. Sizes go through miniDp and
 * miniSp throughout. As a LazyListScope extension, it must be called from inside a lazy list's
 * content block.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.almevio.android.ui.me.MobileOverview


// One clickable card per search hit; tapping it opens the hit's day.
internal fun LazyListScope.RecordSearchItemContent(items: List<MobileTimelineExtras.Hit>, scheme: ColorScheme, onOpenDay: (String) -> Unit) {
    // No key is passed, so Compose tracks each card by its position in items rather than by the
    // hit itself.
    items(
        items = items,
    ) { hit ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(miniDp(20)))
                .background(scheme.surface)
                .border(0.5.dp, scheme.outlineVariant, RoundedCornerShape(miniDp(20)))
                .clickable { onOpenDay(hit.day) }
                .padding(horizontal = miniDp(20), vertical = miniDp(18)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header row: the day is on the left, the range fills the middle, and the duration
            // badge, when present, sits at the right.
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = miniDp(8)),
                horizontalArrangement = Arrangement.spacedBy(miniDp(10)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(MobileTimelineExtras.fullDay(hit.day), color = scheme.onSurfaceVariant, fontSize = miniSp(22), fontWeight = FontWeight.Bold)
                // weight(1f) gives the range all leftover width, which pushes the badge to the
                // row's end.
                Text(hit.range, modifier = Modifier.weight(1f), color = scheme.onSurfaceVariant, fontSize = miniSp(21))
                // The badge shows only for positive minutes, so zero hides it. A 999.dp corner
                // radius exceeds the chip height, which makes a pill shape.
                if (hit.minutes > 0) Text(MobileOverview.duration(hit.minutes.toDouble()), modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(scheme.primary.copy(alpha = 0.1f)).padding(horizontal = miniDp(12), vertical = miniDp(3)), color = scheme.primary, fontSize = miniSp(21), fontWeight = FontWeight.Bold)
            }
            Text(hit.content, color = scheme.onSurface, fontSize = miniSp(26), lineHeight = miniSp(40))
            // An empty tag list skips the row entirely, so no extra top padding is added.
            if (hit.tags.isNotEmpty()) {
                Row(modifier = Modifier.padding(top = miniDp(8)), horizontalArrangement = Arrangement.spacedBy(miniDp(8)), verticalAlignment = Alignment.Top) {
                    // Each tag is shown with a leading "#", so the tag work reads "#work". Row
                    // keeps every chip on one line.
                    hit.tags.forEach { Text("#$it", modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(scheme.primary.copy(alpha = 0.1f)).padding(horizontal = miniDp(12), vertical = miniDp(3)), color = scheme.primary, fontSize = miniSp(20)) }
                }
            }
        }
    }
}
