/*
 * The three tab bodies of the tag advisor (MobileTagAdvisorDialogContent) and their small labels:
 * the coach tab (diagnosis panel, suggested moves previewed through CoachActionClick), the starter
 * tree tab (MobileTagAdvisorForm and its request, runPersonalStarterTree) and the ask tab
 * (MobileTagAdvisorAskList with its question and answer rows).
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * The content description is what accessibility services read for the close icon.
 */
@Composable
internal fun DismissIcon() = Icon(Icons.Rounded.Close, contentDescription = "关闭")

@Composable
internal fun ConfirmActionTitle() = Text("确认一键优化")

/**
 * The busy flag switches the label to its in-progress text while a confirmed action runs.
 */
@Composable
internal fun ConfirmActionLabel(busy: Boolean) = Text(if (busy) "执行中…" else "确认执行")

@Composable
internal fun CancelActionLabel() = Text("取消")

/**
 * Builds a CoachActionCardContent for the action and renders it through its Content() call.
 */
@Composable
internal fun CoachActionBadge(action: TagCoachAction, colors: ColorScheme) = CoachActionCardContent(action, colors).Content()

@Composable
internal fun CoachApplyLabel() = Text("一键优化", fontSize = 12.sp)

// The diagnosis panel: the guide's wording, then the button that sends the tree profile to the
// coach; a 403 answer sends a non-member to membership.
@Composable
internal fun CoachSurfaceContent(
    colors: ColorScheme,
    previewProfile: Pair<Int, JsonObject>?,
    coachResult: MutableState<TagCoachResult?>,
    guide: TagGuideBanner,
    coachLoading: MutableState<Boolean>,
    tokens: TokenManager,
    account: MobileLibraryAccount,
    scope: CoroutineScope,
    coachError: MutableState<String?>,
    onDismiss: () -> Unit,
    onMembership: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(guide.title, fontWeight = FontWeight.Bold)
        Text(guide.subtitle, color = colors.onSurfaceVariant, fontSize = 12.sp)
        // The score prefers the coach result's healthScore once an answer exists, otherwise it
        // shows the preview's first value; for a preview of (62, profile) and no result yet it
        // reads 62.
        previewProfile?.let { Text("健康分 ${coachResult.value?.healthScore ?: it.first}", color = colors.primary, fontWeight = FontWeight.ExtraBold) }
        // The click reads the token fresh and returns when there is no profile, the token is blank
        // or a request is already running; loading is set before launching so a second tap blocks
        // even before the enabled state recomposes.
        Button(
            onClick = {
                val token = tokens.token
                val profile = previewProfile ?: return@Button
                if (token.isBlank() || coachLoading.value) return@Button
                coachLoading.value = true
                coachError.value = null
                scope.launch {
                    try {
                        // The preview's JsonObject is the request body, posted through the library
                        // client built for this token.
                        val res = MobileNoticeRequests.library(token).post("ai/tags/coach", profile.second)
                        val body = res.body()
                        when {
                            // profile.first is passed to the parser alongside the body, so the
                            // result is built with the same score the panel showed before the
                            // diagnosis.
                            res.isSuccessful && body != null -> coachResult.value = MobileTagAdvisorRules.parseCoachResult(body, profile.first)
                            // A 403 closes the dialog first and then opens membership, and no
                            // error text is set.
                            res.code() == 403 -> { onDismiss(); onMembership() }
                            else -> coachError.value = MobileAiTagRules.extractErrorMessage(runCatching { res.errorBody()?.string() }.getOrNull(), "诊断暂不可用，请稍后重试")
                        }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so a cancelled scope is not reported to the
                        // user as a network failure.
                        throw e
                    } catch (_: Exception) {
                        // Any other exception, including a failed connection or a parse error,
                        // collapses to one generic network message.
                        coachError.value = "网络波动，请稍后重试"
                    } finally {
                        // The finally block clears the loading flag on every path, cancellation
                        // included, so the button cannot stay disabled.
                        coachLoading.value = false
                    }
                }
            },
            enabled = previewProfile != null && !coachLoading.value,
        ) { Text(if (coachLoading.value) "诊断中…" else "✨ 开始智能诊断") }
        // The error line appears only while coachError holds a message, and a new request clears
        // it first.
        coachError.value?.let { Text(it, color = colors.error, fontSize = 12.sp) }
    }
}

/**
 * Adds the coach tab's items in order: the diagnosis panel when an account exists, then, once a
 * coach result exists, the analysis, the title, the visible action cards and the locked-count row.
 */
internal fun LazyListScope.coachTabContent(
    colors: ColorScheme,
    profile: Pair<Int, JsonObject>?,
    coachResult: MutableState<TagCoachResult?>,
    guideBanner: TagGuideBanner,
    coachLoading: MutableState<Boolean>,
    tokens: TokenManager,
    account: MobileLibraryAccount?,
    scope: CoroutineScope,
    coachError: MutableState<String?>,
    onDismiss: () -> Unit,
    onMembership: () -> Unit,
    isEffectiveMember: MutableState<Boolean>,
    appliedActionKeys: MutableState<Set<String>>,
    actionBusy: MutableState<Boolean>,
    context: Context,
    pendingAction: MutableState<TagCoachAction?>,
    pendingMergeMode: MutableState<Boolean>,
    pendingPreview: MutableState<MobileTagChronicleRules.MergePreview?>,
    showFullAnalysis: MutableState<Boolean>,
) {
    if (account != null) item {
        // CoachSurfaceItem returns a block that is invoked with this item's scope.
        CoachSurfaceItem(colors, profile, coachResult, guideBanner, coachLoading, tokens, account, scope, coachError, onDismiss, onMembership)(this)
    }
    // Until a coach answer arrives, the tab shows nothing below the panel.
    val result = coachResult.value ?: return
    // The analysis is clipped to three lines unless showFullAnalysis is set, and is skipped when
    // blank.
    if (result.analysis.isNotBlank()) item {
        Text(
            result.analysis,
            modifier = Modifier.padding(horizontal = 4.dp),
            color = colors.onSurfaceVariant,
            fontSize = 12.sp,
            maxLines = if (showFullAnalysis.value) Int.MAX_VALUE else 3,
        )
    }
    item { CoachResultTitle(result, colors)(this) }
    // partitionCoachActions splits the actions by the member flag into those shown as cards and
    // those only counted.
    val (visible, locked) = MobileTagAdvisorRules.partitionCoachActions(result.actions, isEffectiveMember.value)
    visible.forEach { act ->
        item {
            // A card counts as applied when its uniqueKey is already in appliedActionKeys, and its
            // tap goes to a CoachActionClick built for that action.
            CoachActionCard(
                act, act.uniqueKey in appliedActionKeys.value, actionBusy.value,
                CoachActionClick(onDismiss, onMembership, tokens, scope, isEffectiveMember, actionBusy, act, context, pendingAction, pendingMergeMode, pendingPreview)::invoke,
            )
        }
    }
    // The row reports how many suggestions are held back and offers the membership gate; it is
    // left out when nothing is locked.
    if (locked.isNotEmpty()) item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("还有 ${locked.size} 条建议", modifier = Modifier.weight(1f), color = colors.onSurfaceVariant, fontSize = 12.sp)
            TextButton(onClick = CoachMembershipGate(onDismiss, onMembership)::invoke) { Text("升级会员查看") }
        }
    }
}

/**
 * The form item always comes first; the summary and the path list appear only after a starter tree
 * result exists.
 */
internal fun LazyListScope.treeTabContent(
    colors: ColorScheme,
    focusText: MutableState<String>,
    selectedRoles: MutableState<Set<String>>,
    treeLoading: MutableState<Boolean>,
    tokens: TokenManager,
    scope: CoroutineScope,
    treeError: MutableState<String?>,
    onDismiss: () -> Unit,
    onMembership: () -> Unit,
    treeResult: MutableState<StarterTreeResult?>,
    existingPathSet: Set<String>,
    selectedTreePaths: MutableState<Set<String>>,
    treeSaving: MutableState<Boolean>,
    context: Context,
    onTagsUpdated: () -> Unit,
) {
    item {
        MobileTagAdvisorForm(focusText, selectedRoles, treeLoading, tokens, scope, treeError, onDismiss, onMembership, treeResult, existingPathSet, selectedTreePaths, colors)
    }
    val result = treeResult.value ?: return
    if (result.summary.isNotBlank()) item { Text(result.summary, color = colors.onSurfaceVariant, fontSize = 12.sp) }
    // Each path is listed with a "#" prefix, and paths already in existingPathSet get a marker
    // saying they already exist.
    result.allPaths.forEach { path ->
        item { Text(if (path in existingPathSet) "#$path（已有）" else "#$path", fontSize = 13.sp) }
    }
}

// Sends the chosen roles and focus to the starter tree request; the new paths start selected.
internal suspend fun runPersonalStarterTree(
    token: String,
    onDismiss: () -> Unit,
    onMembership: () -> Unit,
    selectedRoles: MutableState<Set<String>>,
    focusText: MutableState<String>,
    treeError: MutableState<String?>,
    treeResult: MutableState<StarterTreeResult?>,
    existingPathSet: Set<String>,
    selectedTreePaths: MutableState<Set<String>>,
    treeLoading: MutableState<Boolean>,
) {
    // Network and parse failures are all caught below, so the function reports errors through
    // treeError instead of throwing, except on cancellation.
    try {
        val body = JsonObject().apply {
            // Gson turns the role set into a JSON array; the focus text is trimmed before it is
            // sent.
            add("roles", Gson().toJsonTree(selectedRoles.value.toList()))
            addProperty("focus", focusText.value.trim())
        }
        val res = MobileNoticeRequests.library(token).post("ai/tags/starter-tree", body)
        val data = res.body()
        when {
            // Only paths the user does not already have start selected; for allPaths [a, a/b] and
            // existing {a}, the selection becomes {a/b}.
            res.isSuccessful && data != null -> MobileTagAdvisorRules.parseStarterTree(data).let { tree ->
                treeResult.value = tree
                selectedTreePaths.value = tree.allPaths.filterNot { it in existingPathSet }.toSet()
            }
            // As with the coach request, a 403 closes the dialog and then opens membership.
            res.code() == 403 -> { onDismiss(); onMembership() }
            else -> treeError.value = MobileAiTagRules.extractErrorMessage(runCatching { res.errorBody()?.string() }.getOrNull(), "标签树生成失败，请稍后重试")
        }
    } catch (e: CancellationException) {
        // Cancellation passes through so the calling coroutine can finish being cancelled.
        throw e
    } catch (_: Exception) {
        treeError.value = "网络波动，请稍后重试"
    } finally {
        // The function only ever clears treeLoading and never sets it, so the caller must set it
        // before starting the request.
        treeLoading.value = false
    }
}

/**
 * The whole tab is built by a MobileTagAdvisorAskList, invoked on this list scope.
 */
internal fun LazyListScope.askTabContent(
    colors: ColorScheme,
    askInput: MutableState<String>,
    askLoading: MutableState<Boolean>,
    tokens: TokenManager,
    scope: CoroutineScope,
    askError: MutableState<String?>,
    onDismiss: () -> Unit,
    onMembership: () -> Unit,
    existingTags: List<String>,
    askResult: MutableState<TagAskResult?>,
    addedAskTags: MutableState<Set<String>>,
    savingAskTag: MutableState<String?>,
    context: Context,
    onTagsUpdated: () -> Unit,
) = MobileTagAdvisorAskList(colors, askInput, askLoading, tokens, scope, askError, onDismiss, onMembership, existingTags, askResult, addedAskTags, savingAskTag, context, onTagsUpdated)(this)

@Composable
internal fun MobileTagAdvisorAskItem(
    colors: ColorScheme,
    askInput: MutableState<String>,
    askLoading: MutableState<Boolean>,
    tokens: TokenManager,
    scope: CoroutineScope,
    askError: MutableState<String?>,
    onDismiss: () -> Unit,
    onMembership: () -> Unit,
    existingTags: List<String>,
    askResult: MutableState<TagAskResult?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each change keeps only the first 300 characters, so a longer paste is cut short instead
        // of being refused.
        OutlinedTextField(
            value = askInput.value,
            onValueChange = { askInput.value = it.take(300) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("例如：健身和跑步应该放在哪个大类下？", fontSize = 12.sp) },
        )
        // The click handler is a MobileTagAdvisorAskAction instance, and the button is disabled
        // while a question is being answered.
        Button(
            onClick = MobileTagAdvisorAskAction(tokens, scope, askInput, askError, askLoading, onDismiss, onMembership, existingTags, askResult),
            modifier = Modifier.fillMaxWidth(),
            enabled = !askLoading.value,
        ) { MobileTagAdvisorAskButtonContent(colors, askLoading) }
        askError.value?.let { Text(it, color = colors.error, fontSize = 12.sp) }
    }
}

// The answer: its conclusion, the principle tip and each recommended tag, which a tap adds to the
// library.
@Composable
internal fun MobileTagAdvisorTagsItem(
    colors: ColorScheme,
    result: TagAskResult,
    addedAskTags: MutableState<Set<String>>,
    savingAskTag: MutableState<String?>,
    tokens: TokenManager,
    scope: CoroutineScope,
    context: Context,
    onTagsUpdated: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (result.conclusion.isNotBlank()) Text(result.conclusion, fontWeight = FontWeight.SemiBold)
        if (result.principleTip.isNotBlank()) PrincipleTipLambda(result)()
        result.recommendations.forEach { rec ->
            val added = rec.tag in addedAskTags.value || !rec.isNew
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("#${rec.tag}", modifier = Modifier.weight(1f), color = colors.onSurface, fontSize = 13.sp)
                // savingAskTag holds the name of the tag being saved, so one save at a time runs
                // across all rows; every other button stays disabled until it clears.
                TextButton(
                    onClick = {
                        val token = tokens.token
                        if (token.isBlank() || savingAskTag.value != null) return@TextButton
                        savingAskTag.value = rec.tag
                        scope.launch {
                            try {
                                // The tag is saved by posting its name as tagName to users/tags.
                                val res = MobileNoticeRequests.library(token).post("users/tags", JsonObject().apply { addProperty("tagName", rec.tag) })
                                if (res.isSuccessful) {
                                    // On success the set is updated first, then the library change
                                    // event fires and the caller is told the tags changed.
                                    addedAskTags.value = addedAskTags.value + rec.tag
                                    MobileLibraryEvents.changed()
                                    onTagsUpdated()
                                } else {
                                    // A failed save shows the server's message when one can be
                                    // extracted, else a default text, as a short toast.
                                    Toast.makeText(context, MobileAiTagRules.extractErrorMessage(runCatching { res.errorBody()?.string() }.getOrNull(), "添加失败，请稍后重试"), Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: CancellationException) {
                                throw e
                            } catch (_: Exception) {
                                Toast.makeText(context, "网络波动，请稍后重试", Toast.LENGTH_SHORT).show()
                            } finally {
                                // savingAskTag is cleared on every path so the other add buttons
                                // unlock again.
                                savingAskTag.value = null
                            }
                        }
                    },
                    enabled = !added && savingAskTag.value == null,
                ) { Text(if (added) "已有" else "添加", fontSize = 12.sp) }
            }
        }
    }
}
