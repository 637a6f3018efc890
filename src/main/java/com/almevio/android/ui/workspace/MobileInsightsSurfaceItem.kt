/*
 * Draws a full-width rounded card that calls onMembership when tapped and passes its text to
 * MobileInsightsSurfaceItemContent for the inner layout.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.MobileInsightsSurfaceItem(
    onMembership: () -> Unit,
    text: String
) {
    // The clip comes before clickable so the touch ripple stays inside the 14dp corners, and the
    // Surface shape repeats that radius so the fill and the thin border follow the same outline.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onMembership),
        shape = RoundedCornerShape(14.dp),
        color = Color(0xFFEEEDFC),
        border = BorderStroke(0.5.dp, InsPrimary.copy(alpha = .22f))
    ) {
        MobileInsightsSurfaceItemContent(text)
    }
}
