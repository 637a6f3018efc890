/*
 * Draws the overlay for a selected plan range. The range label sits in the center in bold primary
 * text. A 36x3 dp bar is pinned to the top edge and another to the bottom edge, each tagged for
 * accessibility. The box fills its parent, so the parent sets the overlay's size.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class MobilePlanRangeLabel(
    private val range: MobilePlanRange,
    private val colors: ColorScheme,
) {
    @Composable
    operator fun invoke() {
        // TopStart is only the fallback, because every child sets its own align.
        Box(modifier=Modifier.fillMaxSize(), contentAlignment=Alignment.TopStart) {
            // Each bar ends 5 dp in from its edge (2 dp inset plus 3 dp height). The 8 dp vertical
            // padding keeps the label clear of both bars.
            Text(range.label, Modifier.align(Alignment.Center).padding(vertical=8.dp), color=colors.primary, fontSize=12.sp, fontWeight=FontWeight.Bold)
            // Top and bottom drag handles for the start and end time.
            Box(Modifier.align(Alignment.TopCenter).padding(top=2.dp).width(36.dp).height(3.dp).background(colors.primary).semantics(properties= MobilePlanDragStartSemantics))
            // The semantics receivers are shared singleton objects, so every label reuses the same
            // two description setters.
            Box(Modifier.align(Alignment.BottomCenter).padding(bottom=2.dp).width(36.dp).height(3.dp).background(colors.primary).semantics(properties= MobilePlanDragEndSemantics))
        }
    }
}
