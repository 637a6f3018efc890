/*
 * Shows one reward or trial banner at the top of the workspace, chosen from the subscription info
 * returned by "/subscription/info" and turned into a MilestoneBannerState by
 * MobileMilestoneTrialRules.parse. MobileMilestoneTrialBanner loads that state in a
 * LaunchedEffect, then renders either a milestone card, a streak card or a trial-expiry strip. The
 * two reward cards share WarmGoldRewardCard, and tapping one calls claimReward. claimReward posts
 * the claim and shows a toast; on success it bumps reloadTick, which restarts the effect so the
 * banner reflects the new subscription state.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Renders nothing until a state has loaded and while the user has not dismissed it; onMembership
 * is used only by the trial-expiry strip.
 */
@Composable
fun MobileMilestoneTrialBanner(onMembership: () -> Unit) {
    val context = LocalContext.current
    // The token is read once and kept for as long as this composable stays in composition, so a
    // token saved later is not seen until it is recreated.
    val token = remember { TokenManager(context).getToken() }
    val scope = rememberCoroutineScope()
    val banner = remember { mutableStateOf<MilestoneBannerState?>(null) }
    val dismissed = remember { mutableStateOf(false) }
    val claiming = remember { mutableStateOf(false) }
    // reloadTick is a key of the LaunchedEffect below; claimReward increments it after a
    // successful claim to force a fresh fetch.
    val reloadTick = remember { mutableIntStateOf(0) }

    // A change of either key cancels the running fetch and starts a new one.
    LaunchedEffect(token, reloadTick.intValue) {
        // With a blank token no request is made, banner stays null and nothing is drawn.
        if (token.isBlank()) return@LaunchedEffect
        // Any failure in the call or the parse makes runCatching yield null, so a failed reload
        // also hides a banner that was showing before.
        banner.value = runCatching {
            withContext(Dispatchers.IO) {
                MobileMilestoneTrialRules.parse(MobileSocialRemote(context).call("/subscription/info"))
            }
        }.getOrNull()
    }

    val state = banner.value ?: return
    // Dismissal lives only in remembered state, so the banner comes back when this composable is
    // composed again.
    if (dismissed.value) return

    // Branches are checked in order and only the first match is shown: if both eligible and
    // streakEligible are true, only the milestone card appears; if none match, nothing is drawn.
    when {
        state.eligible -> {
            WarmGoldRewardCard(
                emoji = "🎁",
                title = "恭喜累计记录满 ${state.recordedDays} 天！",
                subtitle = if (claiming.value) "正在激活体验权益…"
                    else "点击一键解锁 ${state.rewardDays} 天 VIP 体验盲盒 ›",
                enabled = !claiming.value,
                onClick = {
                    claimReward(scope, claiming, context, reloadTick,
                        "/subscription/claim-milestone-trial",
                        "🎉 ${state.rewardDays} 天 VIP 体验盲盒已激活！")
                },
                onDismiss = { dismissed.value = true },
            )
        }
        state.streakEligible -> {
            WarmGoldRewardCard(
                emoji = "🏅",
                title = "连续打卡满 ${state.streakDays} 天！",
                subtitle = if (claiming.value) "正在激活体验奖励…"
                    else "点击一键解锁 ${state.streakRewardDays} 天 VIP 体验奖励 ›",
                enabled = !claiming.value,
                onClick = {
                    claimReward(scope, claiming, context, reloadTick,
                        "/subscription/claim-streak-reward",
                        "🎉 ${state.streakRewardDays} 天 VIP 体验奖励已激活！")
                },
                onDismiss = { dismissed.value = true },
            )
        }
        // Unlike the reward cards, this strip claims nothing; tapping it hands off to
        // onMembership.
        state.trialExpiringDays != null -> {
            val accent = MaterialTheme.colorScheme.primary
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .clickable(onClick = onMembership),
                shape = RoundedCornerShape(14.dp),
                color = accent.copy(alpha = 0.08f),
                border = BorderStroke(0.5.dp, accent.copy(alpha = 0.22f)),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 12.dp, end = 6.dp, top = 9.dp, bottom = 9.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // weight(1f) gives the message all width left after the link text and close
                    // button, so those two keep their natural size.
                    Text(
                        text = "✨ VIP 体验期还剩 ${state.trialExpiringDays} 天，" +
                            "续订可一直保留全部权益",
                        modifier = Modifier.weight(1f),
                        color = accent,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Text(
                        text = "了解会员 ›",
                        color = accent,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The close button consumes its own tap, so dismissing does not also trigger
                    // the Surface's onMembership click.
                    IconButton(
                        onClick = { dismissed.value = true },
                        modifier = Modifier.size(24.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Close,
                            contentDescription = "收起",
                            modifier = Modifier.size(14.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}

/** 暖金奖励卡片（里程碑 / 连续打卡两处共用） */
@Composable
private fun WarmGoldRewardCard(
    emoji: String,
    title: String,
    subtitle: String,
    enabled: Boolean,
    onClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // clip runs before clickable so the ripple follows the rounded corners; clicks are disabled
    // while a claim is in flight.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = Color.Transparent,
        border = BorderStroke(0.75.dp, Color(0xFFEBD7A7)),
    ) {
        // The Surface color is transparent, so the gradient drawn on this Row is the visible
        // background.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.horizontalGradient(
                        listOf(Color(0xFFFFF4D6), Color(0xFFFFFCF3)),
                    ),
                )
                .padding(start = 14.dp, end = 8.dp, top = 11.dp, bottom = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(emoji, fontSize = 20.sp)
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = title,
                    color = Color(0xFF8A5A0A),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                Text(
                    text = subtitle,
                    color = Color(0xFFA67208),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            IconButton(onClick = onDismiss, modifier = Modifier.size(28.dp)) {
                Icon(
                    imageVector = Icons.Outlined.Close,
                    contentDescription = "收起",
                    modifier = Modifier.size(14.dp),
                    tint = Color(0xFFA67208),
                )
            }
        }
    }
}

/**
 * Posts an empty JSON body to path and tells the user the outcome by toast; claiming is shared
 * with the card so its subtitle and enabled flag follow the request.
 */
private fun claimReward(
    scope: CoroutineScope,
    claiming: MutableState<Boolean>,
    context: Context,
    reloadTick: MutableIntState,
    path: String,
    successToast: String,
) {
    // Drops repeat taps while a claim is running, on top of the card's disabled click.
    if (claiming.value) return
    claiming.value = true
    scope.launch {
        try {
            val ok = withContext(Dispatchers.IO) {
                val resp = MobileSocialRemote(context).call(path, "POST", JsonObject())
                // Counts as success only when "success" is a JSON primitive read as true; a
                // missing field, JSON null or an object gives false and the failure toast.
                resp.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean == true
            }
            if (ok) {
                Toast.makeText(context, successToast, Toast.LENGTH_SHORT).show()
                // Restarts the LaunchedEffect fetch so the claimed reward no longer shows as
                // claimable.
                reloadTick.intValue += 1
            } else {
                Toast.makeText(context, "领取暂未成功，请稍后再试", Toast.LENGTH_SHORT).show()
            }
        } catch (error: CancellationException) {
            // Cancellation, for example when the scope ends as the composable leaves composition,
            // is rethrown so no error toast is shown and the coroutine stops.
            throw error
        } catch (_: Exception) {
            Toast.makeText(context, "网络开小差了，请稍后重试", Toast.LENGTH_SHORT).show()
        } finally {
            // Runs for every outcome, including cancellation, so the card never stays locked in
            // its claiming state.
            claiming.value = false
        }
    }
}
