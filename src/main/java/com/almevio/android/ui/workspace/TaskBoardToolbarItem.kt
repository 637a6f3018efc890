/*
 * Draws one full-width toolbar row inside a lazy list: a two-option toggle on the left and two
 * pill buttons pushed to the right edge. The toggle holds no state of its own. It only shows the
 * caller's quadrant flag and reports taps through onViewMode, so the highlight changes only when
 * the caller passes a new quadrant value. The pills pass taps straight to onBatch and onExport.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Declared on LazyItemScope, so it can only be called as an item inside a lazy list. Every tint
 * comes from the colors parameter, so the toolbar follows whatever scheme the caller passes.
 */
@Composable
fun LazyItemScope.TaskBoardToolbarItem(
    colors: ColorScheme,
    onBatch: () -> Unit,
    onExport: () -> Unit,
    onViewMode: (Boolean) -> Unit,
    quadrant: Boolean,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(colors.onSurface.copy(alpha = 0.06f))
                    .padding(2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Each pair is (mode flag, label), and the entry whose flag equals quadrant gets bold
            // text, onSurface color and an opaque surface fill; for example, quadrant = true
            // highlights the second label. Tapping a segment calls onViewMode with that segment's
            // flag even when it is already selected. The test tags come out as "task-view-list"
            // and "task-view-quadrant".
            listOf(false to "列表", true to "四象限").forEach { (isQuadrant, label) ->
                Text(
                    label,
                    color = if (quadrant == isQuadrant) colors.onSurface else colors.onSurfaceVariant,
                    fontSize = miniSp(22),
                    fontWeight = if (quadrant == isQuadrant) FontWeight.Bold else FontWeight.SemiBold,
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (quadrant == isQuadrant) colors.surface.copy(alpha = 1f) else Color.Transparent)
                            .clickable { onViewMode(isQuadrant) }
                            .padding(horizontal = 11.dp, vertical = 5.dp)
                            .testTag("task-view-${if (isQuadrant) "quadrant" else "list"}"),
                )
            }
        }
        // The weighted Spacer takes all leftover width, which pushes both pills to the right end
        // of the outer Row.
        Spacer(Modifier.weight(1f))
        // A 999.dp corner radius is more than half the 30.dp height, so both ends become fully
        // round. Clip comes before clickable so the ripple stays inside the shape. Padding comes
        // after clickable so the horizontal padding is tappable too.
        Row(
            modifier =
                Modifier
                    .height(30.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.primary.copy(alpha = 0.11f))
                    .clickable(onClick = onBatch)
                    .padding(horizontal = 11.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no content description, and the Text that follows carries the button's
            // label.
            Icon(Icons.Outlined.Add, contentDescription = null, tint = colors.primary, modifier = Modifier.size(14.dp))
            Text(
                "批量",
                color = colors.primary,
                fontSize = miniSp(22),
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 3.dp),
            )
        }
        // Unlike the batch pill, this one has an opaque surface fill with a thin 0.5.dp outline
        // instead of a tinted fill. The border uses the same rounded shape, so it follows the pill
        // edges.
        Row(
            modifier =
                Modifier
                    .height(30.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(colors.surface.copy(alpha = 1f))
                    .border(
                        0.5.dp,
                        colors.outlineVariant.copy(alpha = 0.6f),
                        RoundedCornerShape(999.dp),
                    ).clickable(onClick = onExport)
                    .padding(horizontal = 11.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Outlined.Description,
                contentDescription = null,
                tint = colors.onSurfaceVariant,
                modifier = Modifier.size(13.dp),
            )
            Text(
                "导出",
                color = colors.onSurfaceVariant,
                fontSize = miniSp(22),
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 3.dp),
            )
        }
    }
}
