/*
 * Shows a full-width banner naming the installed version until the user dismisses it. The
 * installed version and the visibility flag are each computed once per composition through
 * remember, and the bar stays hidden when the version matches the stored one or is blank. Tapping
 * × stores the version as read and clears the flag, so the bar vanishes at once without rereading
 * preferences.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * 一行 owned 横向条：
 * - 横向一行；不发版永不变（版本变化即重新浮现）；× 标记已读。
 */
@Composable
fun MobileWhatsNewBar() {
    val ctx = LocalContext.current
    // remember keeps the package lookup from running again on every recomposition.
    val current = remember { MobileWhatsNewRules.current(ctx) }
    // Computed once, for example stored "2.9" against current "3.0" gives true, while stored "3.0"
    // gives false; later preference writes do not refresh this state.
    var visible by remember { mutableStateOf(MobileWhatsNewRules.unseen(MobileWhatsNewRules.seen(ctx), current)) }
    // Returning early emits nothing, so the hidden bar takes no space.
    if (!visible) return
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
    ) {
        Row(
            modifier = Modifier.padding(start = 14.dp, top = 4.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the text fill the leftover width and keeps the × button at the row's
            // end.
            Text(
                MobileWhatsNewRules.text(current),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // The version is persisted before hiding, so the next composition's check reads it as
            // seen.
            TextButton(onClick = {
                MobileWhatsNewRules.markSeen(ctx, current)
                visible = false
            }) { Text("×") }
        }
    }
}
