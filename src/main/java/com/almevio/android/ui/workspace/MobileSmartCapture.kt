/*
 * Connects the smart-capture switch and habit suggestions to real account, membership and record
 * data. One composable keeps a per-user on/off state. An effect keyed by user and selected day
 * loads the account, membership and recent records, then turns them into an optional one-time
 * start/end prefill plus habit suggestions. Toggling writes the local value first and then patches
 * the cloud settings in a coroutine, and the next effect run reads the cloud value back, so the
 * cloud value wins. VIP users get suggestion chips that go to the caller, and other users get a
 * teaser that records attribution and opens the membership page.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import com.almevio.android.data.model.User
import com.almevio.android.network.RecordQueryWindow
import com.almevio.android.network.RetrofitClient
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 智能事件移动端编排层：把算法（MobileSmartCaptureRules）接到真实数据、记录与网络写入上。
 *  算法只做「求值」，网络写入/记录登记放在这里。 */

private val SmartGoldStart = Color(0xFFF59E0B)
/**
 * These gold tones are used only by the free-user teaser: End colors its text, Bg fills it, and
 * Start at 55% alpha draws its border.
 */
private val SmartGoldEnd = Color(0xFFB45309)
private val SmartGoldBg = Color(0xFFFFFBEB)

/**
 * 「智能事件」开关 +（VIP）习惯名称 Chips 工具栏。
 * - 开关：本地开关优先（点了立刻亮/灭），再尽力同步到云端偏好 settings.smartCaptureEnabled。
 *   开且选中今日、输入为空时，按历史记录自动预填一次开始/结束时间。
 * - VIP：展示习惯名称 Chips，点即把该建议交给 onApplyHabit。
 * - 免费：展示一条习惯预告，点 → 记录归因并打开会员页。
 */
@Composable
fun MobileSmartCaptureBar(
    selectedDay: String,
    /** 当前输入文本；为空时才允许智能预填。 */
    currentText: String,
    enabled: Boolean,
    onApplyInterval: (startMs: Long, endMs: Long) -> Unit,
    onApplyHabit: (CircadianSuggestion) -> Unit,
) {
    val context = LocalContext.current
    // The TokenManager is remembered so every recomposition reads the same instance for token,
    // user and saveUser.
    val tokenManager = remember { TokenManager(context) }
    // This may be null, so a teaser click then only records attribution.
    val openPaywall = LocalOpenMembership.current
    val scope = rememberCoroutineScope()
    // With no stored user this falls back to 0, and it is computed once, so a user change during
    // this composition is not picked up.
    val userId = remember { tokenManager.user?.id ?: 0 }
    // Today is fixed at first composition, so the record window and the "is today" check keep that
    // date even past midnight.
    val localToday = remember { MobileWorkspaceRules.today() }
    // 本地开关优先：点开关先改本地，再异步回写云端偏好；按用户分别保存。
    var smartOn by remember(userId) { mutableStateOf(MobileSmartCaptureRules.isLocalEnabled(context, userId)) }
    var isVip by remember { mutableStateOf(false) }
    var suggestions by remember { mutableStateOf(emptyList<CircadianSuggestion>()) }
    // 每个选中日只自动预填一次；切换日期时重置。
    var prefillApplied by remember(selectedDay) { mutableStateOf(false) }
    val latestText by rememberUpdatedState(currentText)

    // 会员态 + 习惯统计：软依赖（auth/me / 会员 / records 任一失败不阻断开关）。
    LaunchedEffect(userId, selectedDay) {
        val token = tokenManager.token
        // When logged out, nothing is fetched: the switch keeps its local value, isVip stays false
        // and suggestions stay empty.
        if (token.isBlank()) return@LaunchedEffect
        try {
            val api = MobileNoticeRequests.library(token)
            // 云端偏好覆盖本地开关。
            val account = runCatching { api.get("auth/me").body()?.let(MobileLibraryAccount::parse) }.getOrNull()
            // The local switch is overwritten only when the cloud setting yields a boolean; a
            // missing key leaves it untouched.
            account?.settings?.get("smartCaptureEnabled").libBool()?.let {
                smartOn = it
                MobileSmartCaptureRules.setLocalEnabled(context, userId, it)
            }
            val range = runCatching { readMemberRange(context, token) }.getOrNull()
            // A failed membership read gives null, which is treated as not VIP.
            isVip = range?.active == true
            val vip = isVip
            val windowDays = if (vip) 60 else 29 // VIP 近 60 日 / 免费近 29 日
            // The window counts today. With 60 days the start is today minus 59; with 29 days it
            // is today minus 28.
            val recordStart = MobileWorkspaceRules.addDays(localToday, -(windowDays - 1))
            val window = RecordQueryWindow.resolve(
                start = recordStart,
                end = localToday,
                overlap = true,
            )
            // Records are fetched on the IO dispatcher as the first page with a limit argument of
            // 300, and any failure becomes an empty list.
            val records = withContext(Dispatchers.IO) {
                runCatching {
                    MobileNoticeRequests.api(token)
                        .getRecords(window.first, window.second, 300, page = 1, overlap = true)
                        .body()?.data?.records.orEmpty()
                }.getOrDefault(emptyList())
            }
            // Records missing either a start or an end timestamp are dropped, so only complete
            // intervals feed the rules.
            val samples = records.mapNotNull { r ->
                val s = MobileOverview.timestamp(r.startTime) ?: return@mapNotNull null
                val e = MobileOverview.timestamp(r.endTime) ?: return@mapNotNull null
                SmartRecordSample(s, e, r.content, r.tags)
            }
            // The clock is read once, so the prefill and the suggestions are computed against the
            // same instant.
            val now = System.currentTimeMillis()
            // 预填：仅「智能开 + 今日 + 输入为空 + 未预填」且算出时段时才落地（一次性）。
            if (smartOn && selectedDay == localToday && latestText.isBlank() && !prefillApplied) {
                MobileSmartCaptureRules.computeSmartPrefillRange(samples, selectedDay, localToday, now)?.let {
                    // The computed minutes of the day are turned into epoch millis on localToday
                    // before being handed to the caller.
                    onApplyInterval(
                        MobilePlanRules.date(localToday, it.startMinute),
                        MobilePlanRules.date(localToday, it.endMinute),
                    )
                    prefillApplied = true
                }
            }
            // Suggestions are built for free users too, because the teaser below picks from the
            // same list.
            suggestions = MobileSmartCaptureRules.buildCircadianSuggestions(
                historyRecords = samples,
                nowMs = now,
                maxItems = 3,
                windowMinutes = 75,
                lookbackDays = windowDays,
            )
        } catch (error: Exception) {
            // Cancellation is rethrown so that a key change can stop the old run; other errors are
            // swallowed and leave state as it was.
            if (error is CancellationException) throw error
        }
    }

    fun toggleSmart() {
        // Does nothing while the bar is disabled, matching the clickable(enabled) guard on the
        // switch.
        if (!enabled) return
        val next = !smartOn
        smartOn = next
        // 本地优先即时跟手。
        MobileSmartCaptureRules.setLocalEnabled(context, userId, next)
        val token = tokenManager.token
        // When logged out, the toggle stays local only.
        if (token.isBlank()) return
        // 异步回写云端偏好（settings.smartCaptureEnabled）。回写失败不回滚本地。
        scope.launch {
            try {
                val api = MobileNoticeRequests.library(token)
                // The current settings are read first and patched, so other settings keys survive
                // the PUT; if that read fails, nothing is written.
                val currentSettings = api.get("auth/me").body()?.let {
                    runCatching { MobileLibraryAccount.parse(it) }.getOrNull()
                }?.settings ?: return@launch
                // The copy keeps the parsed account object unchanged while one key is set.
                val patchedSettings = currentSettings.deepCopy().apply {
                    addProperty("smartCaptureEnabled", next)
                }
                val body = JsonObject().apply {
                    add("settings", patchedSettings)
                }
                // Only a JSON-object data field carrying a JSON-object user is used; anything else
                // skips saving the user.
                val data = api.put("auth/profile", body).body()?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
                val refreshedUser = data?.get("user")?.takeIf { it.isJsonObject }?.let {
                    runCatching { RetrofitClient.gson.fromJson(it, User::class.java) }.getOrNull()
                }
                // The refreshed user replaces the stored one, so later reads of tokenManager.user
                // see the new settings.
                if (refreshedUser != null) tokenManager.saveUser(refreshedUser)
            } catch (error: Exception) {
                // Cancellation is rethrown here for the same reason as in the effect.
                if (error is CancellationException) throw error
                // 回写失败静默，下次 effect 再拉云端偏好对齐。
            }
        }
    }

    // 开关始终在；VIP 旁挂习惯名称 Chips，免费旁挂习惯预告。
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
        // The horizontal scroll lets the switch plus several chips overflow sideways instead of
        // squeezing.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        ) {
            // The state is read once into a local so that color, border, label and weight all
            // agree within one composition.
            val on = smartOn
            Surface(
                shape = RoundedCornerShape(999.dp),
                color = if (on) MaterialTheme.colorScheme.primary.copy(alpha = 0.14f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                border = BorderStroke(
                    0.8.dp,
                    if (on) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                ),
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .clickable(enabled = enabled) { toggleSmart() },
            ) {
                Text(
                    text = if (on) "✨ 智能接续 · 开" else "✨ 智能接续",
                    color = if (on) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.5.sp,
                    fontWeight = if (on) FontWeight.Bold else FontWeight.Medium,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                )
            }
            // A VIP with no suggestions falls through both branches and sees only the switch.
            if (isVip && suggestions.isNotEmpty()) {
                Text("✨ 这个时段常记", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                suggestions.forEach { card ->
                    SuggestionChip(
                        onClick = { if (enabled) onApplyHabit(card) },
                        label = {
                            Text(card.label, maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = 11.5.sp)
                        },
                        enabled = enabled,
                    )
                }
            } else if (!isVip) {
                // 免费：习惯预告；点 → 记录归因 + 打开会员页。
                MobileSmartCaptureRules.pickFreeHabitTeaser(suggestions, minCount = 2)?.let { first ->
                    Surface(
                        shape = RoundedCornerShape(999.dp),
                        color = SmartGoldBg,
                        border = BorderStroke(0.8.dp, SmartGoldStart.copy(alpha = 0.55f)),
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .clickable {
                                // Attribution is recorded before the paywall opens, so it is kept
                                // even when no paywall handler is provided.
                                MobileSmartCaptureRules.recordSmartCaptureAttribution(context)
                                openPaywall?.invoke()
                            },
                    ) {
                        // The habit text is shortened with truncateHabit, and one line with an
                        // ellipsis keeps the pill at a single row.
                        Text(
                            "✨ 已识别你这个时段常记「${MobileSmartCaptureRules.truncateHabit(first.content)}」 · 👑 VIP 一键填入",
                            color = SmartGoldEnd,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                        )
                    }
                }
            }
        }
    }
}
