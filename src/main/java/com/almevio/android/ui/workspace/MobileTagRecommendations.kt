/*
 * Shows tag suggestions for a piece of text and saves newly suggested tags into the account
 * settings. The composable first loads a history of tagged samples for the signed-in token. After
 * each change to the text, selection or enabled flag it waits, then asks MobileTagMemory for local
 * matches, and posts the text for AI suggestions only when that finds nothing. Choosing a new AI
 * tag runs mergeTagsIntoUserSettings, which rewrites the account settings and refreshes the cached
 * user before onChoose gets the stored path. Every async step compares the captured token with the
 * current one, so results for a previous account are dropped.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.almevio.android.data.model.User
import com.almevio.android.network.RetrofitClient
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val GoldWarmText = androidx.compose.ui.graphics.Color(0xFFB45309)

/**
 * Reads the account, merges newPaths into its tags through MobileAiTagRules, writes the whole
 * settings object back and returns the merged list. Any non-successful response or empty account
 * body throws, so callers must catch. Callers search the returned list for the stored spelling of
 * a new path.
 */
suspend fun mergeTagsIntoUserSettings(
    context: Context,
    token: String,
    newPaths: List<String>,
    newColors: Map<String, String> = emptyMap(),
): List<String> {
    val tokenManager = TokenManager(context)
    val remote = MobileNoticeRequests.library(token)
    val response = remote.get("auth/me")
    check(response.isSuccessful) { "读取账号标签设置失败" }
    val account = MobileLibraryAccount.parse(response.body() ?: error("账号数据为空"))
    val merged = MobileAiTagRules.mergeCustomTags(account.tags, newPaths)
    // Works on a Gson deep copy so the parsed account is not changed; every other settings key is
    // sent back unchanged beside the replaced customTags.
    val settings = account.settings.deepCopy()
    settings.add("customTags", Gson().toJsonTree(merged))
    if (newColors.isNotEmpty()) {
        // An existing tagColors object is copied; if it is missing or not a JSON object, an empty
        // one is used instead.
        val colors = settings.get("tagColors")?.takeIf { it.isJsonObject }?.asJsonObject?.deepCopy() ?: JsonObject()
        for ((key, value) in newColors) {
            // Colors are stored per root tag; existing colors are kept.
            val root = key.trim().removePrefix("#").substringBefore('/')
            // Example: key " #Work/Meeting" trims to "#Work/Meeting", loses the "#" and is cut at
            // the first slash to root "Work". A value not starting with "#" or an empty root is
            // skipped.
            if (root.isNotEmpty() && value.startsWith("#") && !colors.has(root)) {
                colors.addProperty(root, value)
            }
        }
        settings.add("tagColors", colors)
    }
    // The request body carries only the settings object, built from the copy above.
    val saved = remote.put("auth/profile", JsonObject().apply { add("settings", settings) })
    check(saved.isSuccessful) { "保存新标签失败" }
    val savedUser = saved.body()?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject?.get("user")
    // The cached user is replaced only if the token did not change while the requests ran, so a
    // reply for an earlier account never overwrites the current one. A user JSON that fails to
    // parse is ignored.
    if (savedUser != null && savedUser.isJsonObject && token == tokenManager.getToken()) {
        runCatching { RetrofitClient.gson.fromJson(savedUser, User::class.java) }
            .getOrNull()
            ?.let { tokenManager.saveUser(it) }
    }
    // Signals the change once the save succeeded, whether or not the cached user was updated.
    MobileLibraryEvents.changed()
    return merged
}

/**
 * Takes the text being written and the tags already selected, and calls onChoose with a tag path
 * when a chip is tapped; it never edits selected itself.
 */
@Composable
fun MobileTagRecommendations(
    text: String,
    selected: List<String>,
    enabled: Boolean,
    onChoose: (String) -> Unit,
) {
    val context = LocalContext.current
    val openMembership = LocalOpenMembership.current
    val tokenManager = remember { TokenManager(context) }
    // Captured once for the life of this composable. Later checks against getToken() detect a
    // sign-out or account switch and make async work stop.
    val accountToken = remember { tokenManager.getToken() }
    val scope = rememberCoroutineScope()
    var samples by remember { mutableStateOf<List<MobileTagSample>>(emptyList()) }
    var tags by remember { mutableStateOf<List<String>>(emptyList()) }
    var aiTags by remember { mutableStateOf<List<AiTagRecommendation>>(emptyList()) }
    var aiLoading by remember { mutableStateOf(false) }
    var aiRequestNote by remember { mutableStateOf<String?>(null) }
    var aiQuotaBlocked by remember { mutableStateOf(false) }
    // Text last sent to the AI, so the automatic path does not repeat the same request.
    var aiRequestedText by remember { mutableStateOf("") }
    // Counter bumped by the AI button. Each increment restarts the effect that calls
    // requestAiRecommend as a manual request.
    var aiTrigger by remember { mutableIntStateOf(0) }
    // Tag whose save is in progress, so its chip shows a spinner and ignores further taps.
    var savingNewTag by remember { mutableStateOf<String?>(null) }
    val recommendationText = remember(text) { text.trim() }
    // Paths of selected tags, used to hide AI suggestions that are already chosen.
    val selectedLocks = remember(selected) { selected.map(MobileTaskTagRules::path).toSet() }

    // Asks the server for AI tag suggestions for the current text.
    suspend fun requestAiRecommend(manual: Boolean = false) {
        // Skips trimmed text under four characters, such as "abc", and any call made after the
        // account changed.
        if (recommendationText.length < 4 || accountToken.isBlank() || accountToken != tokenManager.getToken()) return
        // State is reset before the call so an old note or quota flag does not stay visible while
        // loading.
        aiLoading = true
        aiRequestNote = null
        aiQuotaBlocked = false
        // Recorded before sending, so even a failed request counts as already tried for this text.
        aiRequestedText = recommendationText
        try {
            val api = MobileNoticeRequests.library(accountToken)
            // Only the first 300 characters are sent; a 500-character text is cut to 300.
            val response = api.post(
                "ai/tags/recommend",
                JsonObject().apply { addProperty("text", recommendationText.take(300)) },
            )
            // The result is dropped if the account changed during the request.
            if (accountToken != tokenManager.getToken()) return
            if (response.isSuccessful) {
                // Custom tags from the cached user are passed to the parser with the response
                // body.
                val customTags = tokenManager.getUser()?.settings?.customTags.orEmpty()
                val recommendations = response.body()?.let {
                    MobileAiTagRules.parseRecommendations(it, customTags)
                } ?: emptyList()
                aiTags = recommendations
                // The empty-result note appears only after the button was used; an automatic
                // request that finds nothing stays silent.
                if (recommendations.isEmpty() && manual) {
                    aiRequestNote = "暂未找到更精准的标签建议"
                }
            } else {
                // Reading the error body may throw; that gives null, and the fallback message is
                // used.
                val errorText = runCatching { response.errorBody()?.string() }.getOrNull()
                aiQuotaBlocked = MobileAiTagRules.isQuotaOrVipBlock(response.code(), errorText)
                aiRequestNote = MobileAiTagRules.extractErrorMessage(
                    errorText,
                    if (aiQuotaBlocked) "今日免费 AI 推荐额度已用完，升级会员畅享" else "AI 推荐暂不可用",
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so cancellation still propagates when the effect restarts or leaves
            // composition; the generic catch below would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            aiRequestNote = "AI 推荐暂不可用，请稍后重试"
        } finally {
            // Runs on every exit, including the early return after an account change and
            // cancellation, so the spinner never sticks.
            aiLoading = false
        }
    }

    // Loads tag history once per account token; a blank token leaves samples empty.
    LaunchedEffect(accountToken) {
        if (accountToken.isBlank()) return@LaunchedEffect
        try {
            val api = MobileNoticeRequests.library(accountToken)
            val memory = api.get("records/tag-memory")
            if (accountToken != tokenManager.getToken()) return@LaunchedEffect
            if (memory.code() == 404) {
                // Older servers have no tag memory; build samples from records and todos.
                val service = MobileNoticeRequests.api(accountToken)
                val recordResponse = service.getRecords(limit = 300, page = 1)
                val todoResponse = service.getTodos()
                val records = recordResponse.body()?.data?.records.orEmpty()
                val todos = todoResponse.body()?.data.orEmpty()
                if (accountToken != tokenManager.getToken()) return@LaunchedEffect
                samples = (
                    records.map {
                        val at = MobileOverview.timestamp(it.updatedAt ?: it.startTime ?: it.createdAt) ?: 0L
                        MobileTagSample(it.content, it.tags, at.toDouble())
                    } +
                        todos.map {
                            val at = MobileOverview.timestamp(it.updatedAt ?: it.createdAt) ?: 0L
                            MobileTagSample(it.title, it.recordingTags, at.toDouble())
                        }
                    )
                    .sortedByDescending(MobileTagSample::at)
                    .take(300)
                // Returns so the 404 response is never parsed as tag memory.
                return@LaunchedEffect
            }
            // Any other failure goes to the generic catch below and leaves samples unchanged.
            if (!memory.isSuccessful) error("Check failed.")
            val data = MobileLibraryRules.data(memory.body() ?: error("标签历史未读取"))
            // Only the first 300 rows are read, and a row whose at value is missing or not finite
            // is dropped. Kept rows have text cut to 240 characters and at most 10 tags.
            samples = rows(data, "samples").take(300).mapNotNull { row ->
                libNumber(row["at"])?.takeIf { it.isFinite() }?.let {
                    MobileTagSample(row.text("text").take(240), row.strings("tags").take(10), it)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Tag history is optional; recommendations still work without samples.
        }
    }
    // Restarts on every change of trimmed text, selection, enabled flag or loaded samples. A
    // restart cancels the running pass, so the delays below act as a debounce.
    LaunchedEffect(recommendationText, selected, enabled, samples) {
        // Local chips are cleared at once so suggestions for the old text do not show during the
        // delay.
        tags = emptyList()
        // AI results are cleared only when the text becomes too short; for longer text the old AI
        // chips stay until a new request replaces them.
        if (recommendationText.length < 4) {
            aiTags = emptyList()
            aiRequestNote = null
            aiQuotaBlocked = false
            aiRequestedText = ""
        }
        if (!enabled || accountToken != tokenManager.getToken()) return@LaunchedEffect
        // Typing again within 350 ms restarts the effect and cancels this pass.
        delay(350)
        val user = tokenManager.getUser()
        val discard = user?.settings?.archivedTags.orEmpty()
        // Custom tags whose path matches an archived tag are left out of the candidates.
        val extraTags = user?.settings?.customTags.orEmpty().filter { custom ->
            discard.none { MobileTaskTagRules.path(it) == MobileTaskTagRules.path(custom) }
        }
        val localTags = MobileTagMemory.recommend(recommendationText, extraTags, samples, selected)
        if (accountToken != tokenManager.getToken()) return@LaunchedEffect
        tags = localTags
        // AI is only a fallback: skipped when local tags were found, when the text is under four
        // characters, or when this exact text was already sent.
        if (localTags.isNotEmpty() || recommendationText.length < 4 || recommendationText == aiRequestedText) {
            return@LaunchedEffect
        }
        // A second 350 ms wait, so a network request needs about 700 ms without changes.
        delay(350)
        if (accountToken == tokenManager.getToken() && enabled) {
            requestAiRecommend()
        }
    }
    // The key starts at 0, so the first composition sends nothing. Each tap then runs one request,
    // even for text already sent.
    LaunchedEffect(aiTrigger) {
        if (aiTrigger > 0 && recommendationText.length >= 4 && enabled) {
            requestAiRecommend(manual = true)
        }
    }
    // Example: if "work" is selected it is always hidden; if "study" is also a local chip, the AI
    // copy is hidden unless it is marked new.
    val visibleAiTags = remember(aiTags, tags, selectedLocks) {
        val localLocks = tags.map(MobileTaskTagRules::path).toSet()
        aiTags.filter { tag ->
            val path = MobileTaskTagRules.path(tag.tag)
            path !in selectedLocks && (tag.isNew || path !in localLocks)
        }
    }
    // Nothing is drawn only when there are no chips, no loading, no note and the text is too short
    // for the AI button.
    if (tags.isEmpty() && visibleAiTags.isEmpty() && recommendationText.length < 4 && !aiLoading &&
        aiRequestNote.isNullOrBlank()
    ) {
        return
    }
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Local suggestions come first, then AI suggestions, then the AI button, all in one
            // row that scrolls sideways.
            tags.forEach { tag ->
                SuggestionChip(
                    onClick = { if (enabled && accountToken == tokenManager.getToken()) onChoose(tag) },
                    label = { Text("#$tag", fontSize = 12.sp) },
                    enabled = enabled,
                )
            }
            visibleAiTags.forEach { tag ->
                if (tag.isNew) {
                    // Only the chip whose tag is being saved is disabled; other new-tag chips stay
                    // tappable.
                    val isSaving = savingNewTag == tag.tag
                    AiNewTagDashedChip(
                        tag = tag.tag,
                        enabled = enabled && !isSaving,
                        saving = isSaving,
                        onClick = {
                            if (enabled && accountToken == tokenManager.getToken() && !isSaving) {
                                // Set before launching so a quick second tap sees the chip as
                                // saving.
                                savingNewTag = tag.tag
                                scope.launch {
                                    // runCatching absorbs any failure from the save, so the saving
                                    // marker below is always cleared and onChoose is simply not
                                    // called on error.
                                    runCatching {
                                        val saved = mergeTagsIntoUserSettings(
                                            context = context,
                                            token = accountToken,
                                            newPaths = listOf(tag.tag),
                                        )
                                        // The merged list is searched by path, not exact text, so
                                        // onChoose gets the spelling stored in the settings.
                                        val added = saved.firstOrNull { MobileTaskTagRules.path(it) == MobileTaskTagRules.path(tag.tag) }
                                        if (added != null) {
                                            onChoose(added)
                                        }
                                    }
                                    savingNewTag = null
                                }
                            }
                        },
                    )
                } else {
                    SuggestionChip(
                        onClick = { if (enabled && accountToken == tokenManager.getToken()) onChoose(tag.tag) },
                        label = { Text("#${tag.tag}", fontSize = 12.sp) },
                        enabled = enabled,
                    )
                }
            }
            // The button shows only for text of four or more characters while input is enabled.
            if (recommendationText.length >= 4 && enabled) {
                // The pill is clickable only while no request is loading, which prevents
                // overlapping manual requests.
                Surface(
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .clickable(enabled = !aiLoading) {
                            aiTrigger += 1
                        },
                    shape = RoundedCornerShape(999.dp),
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.08f),
                    border = BorderStroke(
                        0.8.dp,
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.28f),
                    ),
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        if (aiLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(12.dp),
                                strokeWidth = 1.6.dp,
                            )
                        }
                        Text(
                            if (aiLoading) "AI 推荐中…" else "✨ AI 推荐",
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            }
        }
        // A blank or null note shows no bar; a quota block switches it to the warm colours.
        aiRequestNote?.takeIf { it.isNotBlank() }?.let { note ->
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = if (aiQuotaBlocked) GoldWarmBg else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
                border = if (aiQuotaBlocked) {
                    BorderStroke(0.8.dp, GoldWarmBorder.copy(alpha = 0.45f))
                } else {
                    null
                },
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        note,
                        modifier = Modifier.weight(1f),
                        fontSize = 11.sp,
                        color = if (aiQuotaBlocked) GoldWarmText else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The membership link needs both a quota block and an LocalOpenMembership
                    // action; without one only the note text shows.
                    if (aiQuotaBlocked && openMembership != null) {
                        Text(
                            "了解会员 ›",
                            modifier = Modifier.clickable { openMembership() },
                            color = GoldWarmText,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    }
}

private val GoldWarmBorder = androidx.compose.ui.graphics.Color(0xFFD97706)
private val GoldWarmBg = androidx.compose.ui.graphics.Color(0xFFFFFBEB)

/**
 * Draws a pill chip for a suggested tag that does not yet exist: warm background, dashed border,
 * the tag text and a small badge, with a spinner before the text while saving. Taps do nothing
 * when enabled is false.
 */
@Composable
fun AiNewTagDashedChip(
    tag: String,
    enabled: Boolean,
    saving: Boolean = false,
    onClick: () -> Unit,
) {
    // Remembered so the same dash pattern, 10 px drawn then 6 px gap from phase 0, is reused on
    // every recomposition.
    val dash = remember { PathEffect.dashPathEffect(floatArrayOf(10f, 6f), 0f) }
    // Clip comes before clickable so the ripple follows the pill shape, and padding comes after it
    // so the padded area is also tappable.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(GoldWarmBg)
            .drawBehind {
                // The corner radius is half the height, so a 30 px tall chip gets 15 px corners
                // and the dashed outline matches the clipped pill.
                drawRoundRect(
                    color = GoldWarmBorder,
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(size.height / 2f, size.height / 2f),
                    style = Stroke(width = 1.2.dp.toPx(), pathEffect = dash),
                )
            }
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        if (saving) {
            CircularProgressIndicator(
                modifier = Modifier.size(11.dp),
                color = GoldWarmText,
                strokeWidth = 1.5.dp,
            )
        }
        Text(
            "#$tag",
            color = GoldWarmText,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
        // The badge uses the border colour as its fill so it reads as part of the same chip.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(GoldWarmBorder)
                .padding(horizontal = 5.dp, vertical = 1.dp),
        ) {
            Text(
                "✨ 新建",
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 11.sp,
            )
        }
    }
}
