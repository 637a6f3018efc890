/*
 * Renders the tag advisor's entry banner, its full-screen dialog and the card for one suggested
 * tag rename. Tapping the banner passes the banner's initial tab to the caller, which is expected
 * to open MobileTagAdvisorDialog with it. The dialog owns every piece of advisor state as
 * remembered values and hands each value, with a setter lambda, down to MobileTagAdvisorContent,
 * so the content holds no state of its own. A rename chosen in the content is staged through
 * pendingAction and pendingPreview, and a confirmation AlertDialog appears only once both are set.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.launch

/**
 * Start and end of the gradient shared by the VIP badge and the CTA pill; the banner background
 * reuses the start color at 12% alpha.
 */
internal val AdvisorGoldStart = Color(0xFFF59E0B)
internal val AdvisorGoldEnd = Color(0xFFB45309)
/**
 * Banner fill color, used beneath the translucent gradient drawn by the inner Column.
 */
internal val AdvisorGoldBg = Color(0xFFFFFBEB)
/**
 * Applied at 45% alpha for the banner outline.
 */
internal val AdvisorGoldBorder = Color(0xFFF59E0B)

/**
 * The whole card is one click target that reports banner.initialTab, so the banner data decides
 * which advisor tab opens first.
 */
@Composable
fun MobileTagGuideBannerCard(
    banner: TagGuideBanner,
    onOpenAdvisor: (Int) -> Unit,
) {
    Surface(
        onClick = { onOpenAdvisor(banner.initialTab) },
        shape = RoundedCornerShape(18.dp),
        color = AdvisorGoldBg,
        border = BorderStroke(1.dp, AdvisorGoldBorder.copy(alpha = 0.45f)),
    ) {
        // The gradient fades from tinted gold on the left to transparent, and it is drawn over the
        // Surface's AdvisorGoldBg fill.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.horizontalGradient(
                        listOf(AdvisorGoldStart.copy(alpha = 0.12f), Color.Transparent),
                    ),
                )
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // 标题行：标题 + VIP 徽标
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // weight(1f, fill = false) lets a long title shrink and ellipsize so the badge
                // stays visible, without stretching a short title, which keeps the badge right
                // after the text.
                Text(
                    text = banner.title,
                    modifier = Modifier.weight(1f, fill = false),
                    color = Color(0xFF78350F),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Brush.horizontalGradient(listOf(AdvisorGoldStart, AdvisorGoldEnd)))
                        .padding(horizontal = 7.dp, vertical = 2.dp),
                ) {
                    // softWrap = false and maxLines = 1 keep the badge on one line even when the
                    // title squeezes the row.
                    Text(
                        "VIP",
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 11.sp,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }

            // 描述 + 胶囊 CTA
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // This weight without fill = false makes the subtitle take all width left over
                // after the CTA pill, so the pill always sits at the right edge.
                Text(
                    text = banner.subtitle,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF92400E),
                    fontSize = 11.5.sp,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Brush.horizontalGradient(listOf(AdvisorGoldStart, AdvisorGoldEnd)))
                        .padding(horizontal = 12.dp, vertical = 7.dp),
                ) {
                    // The label never wraps, so the pill keeps its intrinsic width and the
                    // subtitle absorbs any shortage by ellipsizing after two lines.
                    Text(
                        banner.ctaLabel,
                        color = Color.White,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * Keying on initialTab resets the active tab whenever the caller passes a new value; coerceIn
 * clamps it, so 5 opens tab 2 and -1 opens tab 0.
 */
@Composable
fun MobileTagAdvisorDialog(
    snapshot: MobileLibrarySnapshot?,
    initialTab: Int,
    onDismiss: () -> Unit,
    onMembership: () -> Unit,
    onTagsUpdated: () -> Unit,
) {
    val context = LocalContext.current
    // Remembered so a single TokenManager serves every recomposition of the dialog.
    val tokenManager = remember { TokenManager(context) }
    // Tied to this composition, so coroutines launched from the dialog or its content are
    // cancelled when the dialog leaves.
    val scope = rememberCoroutineScope()
    val colors = MaterialTheme.colorScheme

    // --- Dialog 状态 ---
    val activeTab = remember(initialTab) { mutableIntStateOf(initialTab.coerceIn(0, 2)) }
    // Starts false and stays false unless the membership check below succeeds, so member-only
    // features begin locked.
    val isEffectiveMember = remember { mutableStateOf(false) }
    val coachLoading = remember { mutableStateOf(false) }
    val coachResult = remember { mutableStateOf<TagCoachResult?>(null) }
    val coachError = remember { mutableStateOf<String?>(null) }
    val showFullAnalysis = remember { mutableStateOf(false) }
    val focusText = remember { mutableStateOf("") }
    val selectedRoles = remember { mutableStateOf<Set<String>>(emptySet()) }
    val treeLoading = remember { mutableStateOf(false) }
    val treeError = remember { mutableStateOf<String?>(null) }
    val treeResult = remember { mutableStateOf<StarterTreeResult?>(null) }
    // Paths ticked in a generated starter tree, kept apart from treeResult so the selection can
    // change without refetching.
    val selectedTreePaths = remember { mutableStateOf<Set<String>>(emptySet()) }
    val treeSaving = remember { mutableStateOf(false) }
    val askInput = remember { mutableStateOf("") }
    val askLoading = remember { mutableStateOf(false) }
    val askError = remember { mutableStateOf<String?>(null) }
    val askResult = remember { mutableStateOf<TagAskResult?>(null) }
    // Tags already added from an ask answer, and the one being saved, so the content can mark or
    // disable them.
    val addedAskTags = remember { mutableStateOf<Set<String>>(emptySet()) }
    val savingAskTag = remember { mutableStateOf<String?>(null) }
    val actionBusy = remember { mutableStateOf(false) }
    val pendingMergeMode = remember { mutableStateOf(false) }
    // Keys of coach actions already applied, which let the content show an action as done.
    val appliedActionKeys = remember { mutableStateOf<Set<String>>(emptySet()) }
    val pendingAction = remember { mutableStateOf<TagCoachAction?>(null) }
    // The confirmation dialog below reads this together with pendingAction and renders nothing
    // unless both are non-null.
    val pendingPreview = remember { mutableStateOf<MobileTagChronicleRules.MergePreview?>(null) }

    // 从最新 snapshot 计算标签，没有时回退到用户设置中的自定义标签
    val tags = remember(snapshot) {
        // A snapshot that has an account always wins, even with an empty tag list; the saved
        // custom tags are read only when the snapshot or its account is null.
        snapshot?.account?.tags ?: tokenManager.user?.settings?.customTags ?: emptyList()
    }
    // Recomputed only when tags changes, so the content can test whether a path already exists
    // without remapping the list.
    val existingPathSet = remember(tags) {
        tags.map(MobileTaskTagRules::path).toSet()
    }

    // 打开时拉取会员有效性
    LaunchedEffect(Unit) {
        // The check runs once each time the dialog enters composition; a blank token skips the
        // request and leaves the user a non-member.
        val token = tokenManager.token
        if (token.isBlank()) return@LaunchedEffect
        // Any thrown exception or a null range counts as not a member, so a failed lookup never
        // unlocks member features.
        isEffectiveMember.value = runCatching { readMemberRange(context, token)?.active == true }.getOrDefault(false)
    }

    // 确认合并 Dialog
    pendingAction.value?.let { action ->
        val preview = pendingPreview.value ?: return@let
        // Dismissing by tapping outside is ignored while actionBusy is true; otherwise it clears
        // both pending values and the dialog disappears.
        AlertDialog(
            onDismissRequest = { if (!actionBusy.value) { pendingAction.value = null; pendingPreview.value = null } },
            title = { ConfirmActionTitle() },
            text = {
                Text(
                    "将把「${action.oldPath}」${if (pendingMergeMode.value) "合并至" else "调整为"}「${action.newPath}」\n" +
                            "预计同步更新 ${preview.records} 条时间记录、${preview.todos} 件待办。\n\n" +
                            "所有历史记录与待办内容完整保留，确认执行？",
                )
            },
            confirmButton = {
                TextButton(
                    enabled = !actionBusy.value,
                    onClick = ConfirmTagActionClick(tokenManager, scope, actionBusy, action, preview, onTagsUpdated, context, pendingMergeMode, appliedActionKeys, pendingAction, pendingPreview),
                ) { ConfirmActionLabel(actionBusy.value) }
            },
            dismissButton = {
                TextButton(
                    enabled = !actionBusy.value,
                    onClick = { pendingAction.value = null; pendingPreview.value = null },
                ) { CancelActionLabel() }
            },
        )
    }

    // Turning off the platform default width, together with fillMaxSize on the Surface, makes the
    // advisor cover the whole window instead of a narrow centered box.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = colors.background,
        ) {
            // Each state holder goes down as is, so the content's changes survive recomposition
            // and are dropped only when the dialog leaves.
            MobileTagAdvisorDialogContent(
                snapshot, onDismiss, colors, activeTab, coachResult, coachLoading, tokenManager, scope, coachError,
                onMembership, isEffectiveMember, appliedActionKeys, actionBusy, context, pendingAction, pendingMergeMode,
                pendingPreview, showFullAnalysis, focusText, selectedRoles, treeLoading, treeError, treeResult,
                existingPathSet, selectedTreePaths, treeSaving, onTagsUpdated, askInput, askLoading, askError, tags,
                askResult, addedAskTags, savingAskTag,
            )
        }
    }
}

/**
 * The trailing control depends on done: an applied action shows a green check label and has no
 * button, and an unapplied one shows a button that is disabled while busy.
 */
@Composable
internal fun CoachActionCard(
    action: TagCoachAction,
    done: Boolean,
    busy: Boolean,
    onApply: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // A nearly opaque surface with a thin outline sets each card apart from the list behind it.
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = colors.surface.copy(alpha = 0.96f),
        border = BorderStroke(0.5.dp, colors.outlineVariant),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(13.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The badge sits on a lightly tinted primary chip, with its text built by
                // CoachActionBadge from the action and colors.
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = colors.primary.copy(alpha = 0.10f),
                ) {
                    CoachActionBadge(action, colors)
                }
                if (done) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Icon(Icons.Outlined.CheckCircle, null, modifier = Modifier.size(16.dp), tint = Color(0xFF10B981))
                        Text("已优化", color = Color(0xFF10B981), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    }
                } else {
                    // The fixed 32dp height and tight padding keep the button no taller than the
                    // badge row.
                    Button(
                        onClick = onApply,
                        modifier = Modifier.height(32.dp),
                        enabled = !busy,
                        shape = RoundedCornerShape(50),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                    ) { CoachApplyLabel() }
                }
            }
            // Both paths get a # prefix, so oldPath "work" and newPath "work/meetings" read as
            // "#work  →  #work/meetings".
            Text(
                "#${action.oldPath}  →  #${action.newPath}",
                color = colors.onSurface,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold,
            )
            // A blank reason adds no text row, which avoids an empty gap in the 8dp spaced column.
            if (action.reason.isNotBlank()) {
                Text(action.reason, color = colors.onSurfaceVariant, fontSize = 12.sp, lineHeight = 17.sp)
            }
        }
    }
}
