/*
 * Renders the full-screen tag advisor dialog: a header with a title, a gold VIP pill, a subtitle
 * and a close button, then a row of three pill tabs, then a scrolling body chosen by `activeTab`.
 * All state is hoisted. The caller owns every `MutableState`, and this composable only reads and
 * writes them or forwards them to `coachTabContent`, `treeTabContent` or `askTabContent`, which
 * add items to a `LazyColumn`. Since nothing is held locally, switching tabs keeps each tab's
 * loading flags, results, errors and selections.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CoroutineScope

/**
 * AI 时间管理标签顾问对话框内容 —— 三 Tab（智能诊断 / 定制标签树 / 归类问答）。
 */
@Composable
fun MobileTagAdvisorDialogContent(
    snapshot: MobileLibrarySnapshot?,
    onDismiss: () -> Unit,
    colors: ColorScheme,
    activeTab: MutableIntState,
    coachResult: MutableState<TagCoachResult?>,
    coachLoading: MutableState<Boolean>,
    tokens: TokenManager,
    scope: CoroutineScope,
    coachError: MutableState<String?>,
    onMembership: () -> Unit,
    isEffectiveMember: MutableState<Boolean>,
    appliedActionKeys: MutableState<Set<String>>,
    actionBusy: MutableState<Boolean>,
    context: Context,
    pendingAction: MutableState<TagCoachAction?>,
    pendingMergeMode: MutableState<Boolean>,
    pendingPreview: MutableState<MobileTagChronicleRules.MergePreview?>,
    showFullAnalysis: MutableState<Boolean>,
    focusText: MutableState<String>,
    selectedRoles: MutableState<Set<String>>,
    treeLoading: MutableState<Boolean>,
    treeError: MutableState<String?>,
    treeResult: MutableState<StarterTreeResult?>,
    existingPathSet: Set<String>,
    selectedTreePaths: MutableState<Set<String>>,
    treeSaving: MutableState<Boolean>,
    onTagsUpdated: () -> Unit,
    askInput: MutableState<String>,
    askLoading: MutableState<Boolean>,
    askError: MutableState<String?>,
    existingTags: List<String>,
    askResult: MutableState<TagAskResult?>,
    addedAskTags: MutableState<Set<String>>,
    savingAskTag: MutableState<String?>,
) {
    // The root column fills the screen, and the status-bar and navigation-bar padding keeps the
    // header and the list bottom clear of the system bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .mobileCanvasBackground()
            .statusBarsPadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 头部
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // `weight(1f)` gives the title block all the width the close button does not use, so
            // the button stays pinned to the right edge however long the title is.
            Column(modifier = Modifier.weight(1f)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "✨ AI 时间管理标签顾问",
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 17.sp
                    )
                    // `RoundedCornerShape(50)` means 50 percent corners, so the badge is always a
                    // fully rounded capsule whatever its text size.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(Brush.horizontalGradient(listOf(AdvisorGoldStart, AdvisorGoldEnd)))
                            .padding(horizontal = 6.dp, vertical = 1.5.dp)
                    ) {
                        Text(
                            text = "VIP",
                            color = Color.White,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                Text(
                    text = "单手轻理标签体系 · 统计更聚焦清晰",
                    color = colors.onSurfaceVariant,
                    fontSize = 11.5.sp
                )
            }
            // The same `onDismiss` is also handed to every tab's content, so any of them can close
            // the dialog.
            IconButton(onClick = onDismiss) {
                DismissIcon()
            }
        }

        // 胶囊式分段 Tabs
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each label's position in this list is the tab id that the `when` below switches on.
            // Reordering labels without reordering the branches would show the wrong content under
            // a tab.
            listOf("✨ 智能诊断", "🌱 定制标签树", "💬 归类问答").forEachIndexed { index, label ->
                val selected = activeTab.intValue == index
                // Tapping writes `activeTab.intValue`. Because this composable reads that value,
                // the pills and the body recompose together. `weight(1f)` on each pill splits the
                // row into equal thirds. The selected pill is filled with primary and has no
                // border, while the others get a slightly translucent surface with a 0.5 dp
                // outline.
                Surface(
                    onClick = { activeTab.intValue = index },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    color = if (selected) colors.primary else colors.surface.copy(alpha = 0.9f),
                    border = if (selected) null else BorderStroke(0.5.dp, colors.outlineVariant)
                ) {
                    Row(
                        modifier = Modifier.padding(vertical = 9.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // One line with an ellipsis makes long labels on narrow screens truncate
                        // instead of wrapping, so all three pills keep the same height.
                        Text(
                            text = label,
                            color = if (selected) colors.onPrimary else colors.onSurfaceVariant,
                            fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Bold,
                            fontSize = 12.5.sp,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }

        // This small gap separates the tab row from the list's own top content padding.
        Spacer(modifier = Modifier.height(6.dp))

        // Tab 内容
        when (activeTab.intValue) {
            // Diagnosis tab. Only this branch derives data from `snapshot`, and it does so
            // locally, because the other tabs get their inputs already prepared.
            0 -> {
                // A null `snapshot` gives a null `account`, which the two lines below must
                // tolerate.
                val account = snapshot?.account
                // `remember(snapshot)` rebuilds the profile only when a different snapshot
                // arrives, not on every recomposition caused by tab or loading changes. The
                // profile is null when there is no account, for example before the library has
                // loaded.
                val profile = remember(snapshot) { account?.let { MobileTagAdvisorRules.buildProfile(it, snapshot.stats) } }
                // Unlike the profile, the guide banner is always evaluated. A missing account
                // falls back to empty tag and archived lists, so `coachTabContent` always receives
                // a banner result.
                val guideBanner = remember(snapshot) { MobileTagAdvisorRules.evaluateGuide(account?.tags ?: emptyList(), account?.archived ?: emptyList()) }

                // `weight(1f)` lets the list take exactly the height left under the header, tabs
                // and spacer, so it scrolls inside that area instead of pushing the header off
                // screen.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // It is called inside the `LazyColumn` content lambda, so it adds items to the
                    // list's scope rather than emitting a normal composable. The remembered
                    // profile and banner are passed with the hoisted coach and pending-action
                    // state.
                    coachTabContent(
                        colors = colors,
                        profile = profile,
                        coachResult = coachResult,
                        guideBanner = guideBanner,
                        coachLoading = coachLoading,
                        tokens = tokens,
                        account = account,
                        scope = scope,
                        coachError = coachError,
                        onDismiss = onDismiss,
                        onMembership = onMembership,
                        isEffectiveMember = isEffectiveMember,
                        appliedActionKeys = appliedActionKeys,
                        actionBusy = actionBusy,
                        context = context,
                        pendingAction = pendingAction,
                        pendingMergeMode = pendingMergeMode,
                        pendingPreview = pendingPreview,
                        showFullAnalysis = showFullAnalysis
                    )
                }
            }
            // Tree tab. `existingPathSet` comes from the caller and is passed unchanged, so this
            // tab sees the same set of existing paths that the caller built.
            1 -> {
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    treeTabContent(
                        colors = colors,
                        focusText = focusText,
                        selectedRoles = selectedRoles,
                        treeLoading = treeLoading,
                        tokens = tokens,
                        scope = scope,
                        treeError = treeError,
                        onDismiss = onDismiss,
                        onMembership = onMembership,
                        treeResult = treeResult,
                        existingPathSet = existingPathSet,
                        selectedTreePaths = selectedTreePaths,
                        treeSaving = treeSaving,
                        context = context,
                        onTagsUpdated = onTagsUpdated
                    )
                }
            }
            else -> {
                // Every index other than 0 or 1 falls into this branch. An out-of-range
                // `activeTab` therefore still shows the ask tab rather than an empty body.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The ask and tree tabs share `onTagsUpdated`, so a tag saved from either one
                    // reaches the caller through the same callback.
                    askTabContent(
                        colors = colors,
                        askInput = askInput,
                        askLoading = askLoading,
                        tokens = tokens,
                        scope = scope,
                        askError = askError,
                        onDismiss = onDismiss,
                        onMembership = onMembership,
                        existingTags = existingTags,
                        askResult = askResult,
                        addedAskTags = addedAskTags,
                        savingAskTag = savingAskTag,
                        context = context,
                        onTagsUpdated = onTagsUpdated
                    )
                }
            }
        }
    }
}
