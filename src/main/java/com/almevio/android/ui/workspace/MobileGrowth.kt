/*
 * Draws a growth card with a tier badge, two progress bars, the daily experience pool and a badge
 * or streak summary. The card takes its data from an engine that is rebuilt whenever the stored
 * token changes. The overview is fetched once per token, and any failure other than cancellation
 * leaves it null, so nothing is drawn. A disabled overview shows a tappable banner that runs the
 * disabled action, while an enabled one opens a full-screen dialog where a pending item can be
 * claimed. Both actions report back through callbacks that set the notice, the overview and the
 * shared working flag.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
fun MobileGrowthCard() {
    val context = LocalContext.current
    val tokenManager = remember { TokenManager(context) }
    // The token is read again on every recomposition, so a stored token that has changed is picked
    // up on the next recomposition and rebuilds the remembered engine.
    val token = tokenManager.getToken()
    val engine = remember(token) {
        // The owner is only reported while the stored token is still the one the engine was built for.
        MobileGrowthEngine(MobileSocialRemote(context)) {
            if (tokenManager.getToken() != token) null else token
        }
    }
    val scope = rememberCoroutineScope()
    var overview by remember { mutableStateOf<MobileGrowthRules.Overview?>(null) }
    var open by remember { mutableStateOf(false) }
    var working by remember { mutableStateOf(false) }
    var notice by remember { mutableStateOf<String?>(null) }

    // This effect is keyed on the token, so a new token triggers a fresh fetch. Cancellation is
    // rethrown so the effect's coroutine stops normally instead of turning into a null overview.
    LaunchedEffect(token) {
        overview = try { engine.overview() } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
    }

    // Copying the state into a local value lets the null check smart-cast it, and every read in
    // this pass then sees the same overview.
    val item = overview
    if (item == null) return
    val colorScheme = MaterialTheme.colorScheme
    if (!item.enabled) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !working) {
                    // The flag is set before the launch, so a second tap arriving before the
                    // coroutine runs already finds the click disabled.
                    working = true
                    scope.launch {
                        // The three lambdas let the action set the notice text, replace the
                        // overview and clear the working flag in this composable's state.
                        runDisabledAction(engine, item, { notice = it }, { overview = it }, { working = it })
                    }
                },
            shape = RoundedCornerShape(18.dp),
            color = colorScheme.surface,
            border = BorderStroke(0.5.dp, colorScheme.outlineVariant)
        ) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.Top) {
                // Any notice replaces the default closed-system text.
                Text(
                    notice ?: "成长等级与印章体系已关闭",
                    modifier = Modifier.weight(1f),
                    color = colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text("开启 ›", color = colorScheme.primary, fontWeight = FontWeight.Bold)
            }
        }
        // This early return keeps the disabled state from ever showing the full card or the
        // dialog.
        return
    }
    Surface(
        modifier = Modifier.fillMaxWidth().clickable { open = true },
        shape = RoundedCornerShape(18.dp),
        color = colorScheme.surface.copy(alpha = 1f),
        border = BorderStroke(0.5.dp, colorScheme.outlineVariant.copy(alpha = .55f))
    ) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A 999 dp corner radius is far larger than the badge, so the shape comes out as a
                // pill.
                Surface(shape = RoundedCornerShape(999.dp), color = colorScheme.primary) { GrowthBadgeContent(item) }
                if (item.tierName.isNotEmpty()) Text(item.tierName, color = colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.weight(1f))
                // The label turns red and changes wording only while a pending item exists.
                Text(if (item.pending != null) "有新印章 ›" else "成就详情 ›", color = if (item.pending != null) Color(0xFFE5484D) else colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            }
            GrowthBar("打卡门槛", item.daysPct, item.daysText, Color(0xFF10B981))
            GrowthBar("经验门槛", item.expPct, item.expText, colorScheme.primary)
            Row {
                Text("今日经验 ${item.poolTotal}/${item.poolCap}", modifier = Modifier.weight(1f), color = colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                // A badge count takes priority over the streak. For example, no badges with a
                // streak of 3 shows "连签 3 天", and no badges with no streak shows an empty string.
                Text(when {
                    item.badges.isNotEmpty() -> "已获 ${item.badges.size} 枚印章"
                    item.currentStreak > 0 -> "连签 ${item.currentStreak} 天"
                    else -> ""
                }, color = colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
    if (open) {
        MobileGrowthDialog(
            ov = item,
            claiming = working,
            notice = notice,
            onDismiss = { open = false },
            onClaim = {
                item.pending?.let { pending ->
                    working = true
                    // The old notice is cleared so it is not shown while the new claim is running.
                    notice = null
                    scope.launch {
                        runPendingAction(engine, pending, item, { overview = it }, { notice = it }, { working = it })
                    }
                }
            }
        )
    }
}

@Composable
private fun GrowthBar(label: String, pct: Int, text: String, barColor: Color = MaterialTheme.colorScheme.primary) {
    val scheme = MaterialTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The fixed label width keeps both bars starting at the same horizontal position.
        Text(label, modifier = Modifier.width(56.dp), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp)
                .height(6.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(barColor.copy(alpha = .14f))
        ) {
            // The percentage is clamped before it becomes a fraction. A value of 45 fills 0.45 of
            // the track, 130 fills all of it, and -5 leaves it empty.
            Box(Modifier.fillMaxHeight().fillMaxWidth(pct.coerceIn(0, 100) / 100f).clip(RoundedCornerShape(999.dp)).background(barColor))
        }
        Text(text, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
fun MobileGrowthDialog(
    ov: MobileGrowthRules.Overview,
    claiming: Boolean,
    notice: String?,
    onDismiss: () -> Unit,
    onClaim: () -> Unit
) {
    val scheme = MaterialTheme.colorScheme
    // Turning off the platform default width lets the Surface's fillMaxSize cover the whole
    // window.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = scheme.background.copy(alpha = 1f)
        ) {
            // The dialog body receives the claiming flag and both callbacks, so dismissing and
            // claiming are handled by this file's state.
            GrowthDialogContent(notice, ov, scheme, onDismiss, onClaim, claiming)
        }
    }
}
