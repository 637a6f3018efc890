/*
 * The small composables and click classes that the items of the 我的 list call: the divider and
 * error rows, the join milestone, overview numbers, rows, the membership card and the tags section
 * with this week's categories.
 */
package com.almevio.android.ui.me

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.SubscriptionDetail
import com.almevio.android.ui.navigation.Screen

/** Thin gap between the overview and the cards below it. */
internal val MeContentDividerItem: @Composable LazyItemScope.() -> Unit = {
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f))
}

/** The failed-refresh row: the message and a retry that calls onRefresh. */
internal fun MeContentErrorItem(
    colors: ColorScheme,
    err: String,
    onRefresh: () -> Unit,
    state: MeState,
): @Composable LazyItemScope.() -> Unit = {
    Surface(shape = RoundedCornerShape(14.dp), color = colors.errorContainer) {
        // The message takes the spare width. While loading, the retry button is disabled and reads
        // 加载中…; otherwise it reads 重试.
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(err, Modifier.weight(1f), color = colors.onErrorContainer, fontSize = 13.sp)
            TextButton(onClick = onRefresh, enabled = !state.loading) { Text(if (state.loading) "加载中…" else "重试") }
        }
    }
}

/** Opens the membership screen (header card and its unlock banner). */
internal class MeCardClickAction(private val onNavigate: (Screen) -> Unit) : () -> Unit {
    /**
     * Same target as MembershipCardClick: both pass Screen.VipSubscription to onNavigate.
     */
    override fun invoke() = onNavigate(Screen.VipSubscription)
}

/** Opens the membership screen (plan card). */
internal class MembershipCardClick(private val onNavigate: (Screen) -> Unit) : () -> Unit {
    override fun invoke() = onNavigate(Screen.VipSubscription)
}

/**
 * A null joinDays shows the plain welcome; otherwise the count is printed as given, e.g. 12 gives
 * 这是你使用 替码 的第 12 天.
 */
@Composable
internal fun JoinMilestoneCard(joinDays: Int?) {
    Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(if (joinDays != null) "这是你使用 替码 的第 $joinDays 天" else "欢迎来到 替码", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text("每一条记录，都是时间留下的印记", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun OverviewStat(value: String, label: String, modifier: Modifier) {
    // The caller's modifier comes first, so its width or weight applies; the value sits over the
    // label, centred.
    Column(modifier.semantics(properties = MeScreenOverviewStatSemantics), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(label, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * The whole row is the click target, through Surface onClick on a transparent fill. Both icons
 * have no content description, so the title is the only text read out.
 */
@Composable
internal fun MeRow(title: String, icon: ImageVector, iconTint: Color, iconBg: Color, onClick: () -> Unit) {
    Surface(onClick = onClick, color = Color.Transparent) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(32.dp).background(iconBg, RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) {
                Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(18.dp))
            }
            Text(title, Modifier.weight(1f).padding(start = 12.dp), fontSize = 15.sp)
            Icon(Icons.Outlined.ChevronRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
internal fun MeDivider() {
    // The 60dp start inset equals 16 of row padding, plus the 32 icon tile, plus the 12 title gap,
    // so the line begins under the MeRow titles.
    HorizontalDivider(Modifier.padding(start = 60.dp), thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f))
}

/** Body of the plan card: the plan and whether it is active, tinted by [content] on [bg]. */
internal fun MembershipCardContent(
    bg: Color,
    colors: ColorScheme,
    content: Color,
    membership: SubscriptionDetail?,
    isPaid: Boolean,
    state: MeState,
): @Composable () -> Unit = {
    Row(Modifier.fillMaxWidth().background(bg).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // bg fills the whole row; content tints the plan name, the call to action and the chevron,
        // while the subtitle uses onSurfaceVariant.
        Column(Modifier.weight(1f)) {
            // Plan names apply only when isPaid and are checked in order. A paid user with a null
            // or other planType gets 会员, and an unpaid user gets 免费版 whatever the plan says.
            Text(
                when {
                    isPaid && membership?.planType == "lifetime" -> "终身会员"
                    isPaid && membership?.planType == "yearly" -> "年度会员"
                    isPaid && membership?.planType == "monthly" -> "月度会员"
                    isPaid -> "会员"
                    else -> "免费版"
                },
                color = content, fontWeight = FontWeight.SemiBold,
            )
            // membershipError takes precedence over both the paid and the free wording.
            Text(
                if (state.membershipError) "会员权益未能更新" else if (isPaid) "感谢你的支持，全部功能已解锁" else "升级会员，解锁全部功能",
                fontSize = 12.sp, color = colors.onSurfaceVariant,
            )
        }
        Text(if (isPaid) "查看权益" else "了解会员", color = content, fontSize = 13.sp)
        Icon(Icons.Outlined.ChevronRight, contentDescription = null, tint = content)
    }
}

/**
 * parseColor throws IllegalArgumentException on strings it cannot read, and runCatching turns that
 * into null, so a bad entry falls back like a missing one. Example: "#FF0000" gives red, while
 * "xyz" or an absent name gives fallback.
 */
private fun tagColor(name: String, tagColors: Map<String, String>, fallback: Color): Color =
    tagColors[name]?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() } ?: fallback

/**
 * This week's time per category (ring cards in the tag colours), the user's tags (folded to eight
 * until expanded) and the website link to copy.
 */
internal fun TagsSectionContent(
    state: MeState,
    colors: ColorScheme,
    expandAllTags: MutableState<Boolean>,
    onNavigate: (Screen) -> Unit,
    tagColors: Map<String, String>,
    copiedWeb: MutableState<Boolean>,
    clipboard: ClipboardManager,
): @Composable () -> Unit = {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("本周分类", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            // The total shows only when week data exists; its formatting comes from
            // MobileOverview.duration.
            state.week?.let { Text("共 ${MobileOverview.duration(it.totalMinutes)}", fontSize = 12.sp, color = colors.onSurfaceVariant) }
        }
        // A null week and an empty category list both show the empty-week message.
        val categories = state.week?.categories.orEmpty()
        if (categories.isEmpty()) {
            Text("本周还没有记录", fontSize = 13.sp, color = colors.onSurfaceVariant)
        }
        categories.forEach { category ->
            val tint = tagColor(category.name, tagColors, colors.primary)
            // The card fill is the category's tag colour, or colors.primary when the category has
            // none or it cannot be parsed.
            Row(
                Modifier.fillMaxWidth().background(tint, RoundedCornerShape(14.dp)).padding(12.dp).semantics(properties = CategoryCardSemantics),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // percent is divided by 100f for the ring, so 35 becomes 0.35.
                Canvas(Modifier.size(28.dp), onDraw = CategoryCardProgressDraw(category.percent / 100f))
                Text(category.name, Modifier.weight(1f).padding(start = 12.dp), color = Color.White, fontWeight = FontWeight.SemiBold)
                Text("${MobileOverview.duration(category.minutes)} · ${category.percent}%", color = Color.White, fontSize = 13.sp)
            }
        }
        // Tags come from the user's settings; with none, the whole tag block, header included, is
        // skipped.
        val tags = state.user?.settings?.customTags.orEmpty()
        if (tags.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("我的标签 · ${tags.size}", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                TextButton(onClick = { onNavigate(Screen.TagManagement) }) { Text("管理") }
                // The fold toggle appears only past eight tags; at eight or fewer, every tag shows
                // anyway.
                if (tags.size > 8) TextButton(onClick = ToggleExpandAllTags(expandAllTags)) { Text(if (expandAllTags.value) "收起" else "展开全部") }
            }
            (if (expandAllTags.value) tags else tags.take(8)).chunked(4).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Chips are laid out four per row: 10 tags show 8 in rows of 4 and 4 while
                    // folded, and rows of 4, 4 and 2 when expanded.
                    row.forEach { tag ->
                        Row(Modifier.background(colors.surfaceVariant, RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The dot uses the same lookup and fallback as the category cards.
                            Box(Modifier.size(8.dp).background(tagColor(tag, tagColors, colors.primary), CircleShape))
                            Spacer(Modifier.size(4.dp))
                            Text(tag, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The website line shows whether or not there are any tags or categories.
            Text("网页版 website.example", Modifier.weight(1f), fontSize = 12.sp, color = colors.onSurfaceVariant)
            // The label reads 已复制 while copiedWeb is true; CopyWebsiteLink gets both the clipboard
            // and that holder.
            TextButton(onClick = CopyWebsiteLink(clipboard, copiedWeb)) { Text(if (copiedWeb.value) "已复制" else "复制链接") }
        }
    }
}
