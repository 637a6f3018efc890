/*
 * Draws the full-screen weekly journal view as a Compose body held in a class whose constructor
 * fields carry all the state it reads and writes. invoke lays out a header (diary/weekly toggle,
 * week range, export, previous and next week), then a scrolling column holding an error or loading
 * line, the current week's card and the history list. Clicks are handed to small callable objects
 * such as PrevWeekClick, AiDraftClick or PublishClick, built from the same MutableState fields, so
 * a click writes state and the next recomposition redraws from it. The card draws from the fixed
 * journal value while callbacks get journalState, and saving.value disables nearly every control.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Divider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Holds every value the weekly view needs as constructor fields, so the composable body takes no
 * parameters. The MutableState fields are owned by the caller and shared with the click objects
 * built here. Plain values (current, journal) are read once per instance, while the states are
 * read on each recomposition. journal and journalState are separate: the card is drawn from
 * journal, and only the action callbacks receive journalState.
 */
internal class MobileWeeklyJournalDialogLambda(
    private val onDismiss: () -> Unit,
    private val scheme: ColorScheme,
    private val exportOpen: MutableState<Boolean>,
    private val week: MutableState<String>,
    private val current: String,
    private val saving: MutableState<Boolean>,
    private val reload: MutableIntState,
    private val journal: MobileWeeklyRules.Journal?,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val scoreMenu: MutableState<Boolean>,
    private val engine: MobileWeeklyEngine,
    private val journalState: MutableState<MobileWeeklyRules.Journal?>,
    private val scope: CoroutineScope,
    private val history: MutableState<List<MobileWeeklyRules.Entry>>,
    private val memberActive: MutableState<Boolean?>,
    private val firstFreeUsed: MutableState<Boolean>,
    private val aiDrafting: MutableState<Boolean>,
    private val aiVipGate: MutableState<String?>,
    private val editError: MutableState<String?>,
    private val editing: MutableState<Boolean>,
    private val onMembership: () -> Unit,
    private val confirmDelete: MutableState<Boolean>,
) {
    /**
     * Composes the whole screen. The outer Column pads for the status and navigation bars and
     * gives the scrolling body weight 1 so the header stays fixed at the top.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
        ) {
            // Header row: close button, a weighted middle column with the mode toggle and week
            // range, then export, previous and next buttons. The weight on the middle column
            // pushes the three buttons to the end.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 6.dp, top = 6.dp, end = 16.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onDismiss) { CloseIcon() }
                Column(modifier = Modifier.weight(1f)) {
                    // Segmented toggle: a tinted rounded track with 2dp inner padding, so the
                    // active segment's surface background reads as a raised chip.
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                                            .background(scheme.onSurface.copy(alpha = 0.06f))
                                            .padding(2.dp),
                        ) {
                            // Only two segments exist and the second one (weekly) is always the
                            // active one here. Each segment gets a ToggleClick built from its
                            // active flag and onDismiss, remembered on both so the same instance
                            // is reused across recompositions.
                            listOf("日记" to false, "周记" to true).forEach { (label, active) ->
                                val onClick: () -> Unit = remember(active, onDismiss) { ToggleClick(active, onDismiss) }
                                // The active segment gets the surface background, the stronger
                                // text color and ExtraBold, while the inactive one stays
                                // transparent with SemiBold. The clickable sits before padding so
                                // the whole padded chip takes taps.
                                Text(
                                    label,
                                    modifier = Modifier
                                                    .clip(RoundedCornerShape(8.dp))
                                                    .background(if (active) scheme.surface.copy(alpha = 1.0f) else Color.Transparent)
                                                    .clickable(onClick = onClick)
                                                    .padding(start = 12.dp, top = 4.dp, end = 12.dp, bottom = 4.dp),
                                    fontSize = miniSp(28), color = if (active) scheme.onSurface else scheme.onSurfaceVariant,
                                    fontWeight = if (active) FontWeight.ExtraBold else FontWeight.SemiBold,
                                )
                            }
                    }
                    // The range label is computed from week.value on every recomposition, so
                    // moving to another week updates it at once.
                    Text(MobileWeeklyRules.rangeLabel(week.value), modifier = Modifier.padding(top = 3.dp), color = scheme.onSurfaceVariant, fontSize = miniSp(22))
                }
                // Remembered with exportOpen as key, so the same ExportClick instance is kept
                // while the same state object is passed in.
                val exportClick: () -> Unit = remember(exportOpen) { ExportClick(exportOpen) }
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                                    .background(scheme.primary.copy(alpha = 0.10f))
                                    .clickable(onClick = exportClick)
                                    .padding(
                                        horizontal = miniDp(18),
                                        vertical = miniDp(10),
                                    ),
                ) {
                    Text("导出", color = scheme.primary, fontSize = miniSp(22), fontWeight = FontWeight.Bold)
                }
                // No lower bound is checked here: the previous button is disabled only while
                // saving.value is true.
                val prevClick: () -> Unit = remember(week) { PrevWeekClick(week) }
                // The semantics content description gives tests and accessibility a stable handle
                // on the icon-only button.
                TextButton(
                    onClick = prevClick,
                    enabled = !saving.value,
                    modifier = Modifier.semantics {
                        contentDescription = "weekly-prev"
                    },
                ) { PreviousWeekIcon(scheme)() }
                // String comparison in Kotlin is lexicographic, so this only orders weeks
                // correctly when week.value and current share one fixed-width format. When
                // week.value equals current the button is disabled, so the view cannot move past
                // current.
                val nextEnabled = !saving.value && week.value < current
                // Keyed on both week and current, so a new current value yields a new
                // NextWeekClick instance.
                val nextClick: () -> Unit = remember(week, current) { NextWeekClick(current, week) }
                TextButton(
                    onClick = nextClick,
                    enabled = nextEnabled,
                    modifier = Modifier.semantics {
                        contentDescription = "weekly-next"
                    },
                ) { NextWeekIcon() }
            }

            // Scrolling body: weight 1 fills the height left under the header, verticalScroll lets
            // the card and history exceed it, and spacedBy puts a gap between every child.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = miniDp(32)),
                verticalArrangement = Arrangement.spacedBy(miniDp(20)),
            ) {
                // Reads error once into a local so the null check smart-casts it for the Text
                // below.
                val err = error.value
                if (err != null) {
                    // 点错误文字重试。
                    val reloadClick: () -> Unit = remember(reload) { ReloadClick(reload) }
                    Text(
                        err,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = reloadClick)
                            .padding(vertical = miniDp(40)),
                        color = scheme.error,
                        textAlign = TextAlign.Center,
                    )
                } else if (loading.value && journal == null) {
                    Text(
                        "正在载入周记…",
                        modifier = Modifier.fillMaxWidth().padding(vertical = miniDp(40)),
                        color = scheme.onSurfaceVariant, textAlign = TextAlign.Center,
                    )
                }
                // The card needs both a journal and no error. Because journal is a private val,
                // the null check here smart-casts it for the rest of the block.
                if (journal != null && error.value == null) {
                    // 主卡：本周周记 + 标题 + 状态 pill、评分、统计、正文、主/次动作。
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(miniDp(28)))
                            .background(scheme.surface)
                            .padding(miniDp(28)),
                        verticalArrangement = Arrangement.spacedBy(miniDp(18)),
                    ) {
                        // Top row of the card: a weighted column with the range label, status pill
                        // and title, and the score chip pinned to the right.
                        Row(verticalAlignment = Alignment.Top) {
                            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(miniDp(8))) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("本周周记 · " + MobileWeeklyRules.rangeLabel(week.value), color = scheme.onSurfaceVariant, fontSize = miniSp(21))
                                    // The status pill depends only on journal.published: published
                                    // gets its own tint and text color, anything else shows the
                                    // draft label on surfaceVariant.
                                    Text(
                                        if (journal.published) "已发布" else "草稿",
                                        modifier = Modifier
                                            .padding(start = miniDp(10))
                                                                .clip(RoundedCornerShape(999.dp))
                                                                .background(if (journal.published) Color(0xFF167B64).copy(alpha = 0.12f) else scheme.surfaceVariant)
                                                                .padding(start = miniDp(12), top = miniDp(2), end = miniDp(12), bottom = miniDp(2)),
                                        color = if (journal.published) Color(0xFF167B64) else scheme.onSurfaceVariant,
                                        fontSize = miniSp(19), fontWeight = FontWeight.Bold,
                                    )
                                }
                                // A null or blank theme shows placeholder text in the muted color,
                                // so an untitled week never renders an empty line.
                                val theme = journal.theme
                                Text(
                                    if (theme.isNullOrBlank()) "这一周还没有起名字" else theme,
                                    color = if (theme.isNullOrBlank()) scheme.onSurfaceVariant else scheme.onSurface,
                                    fontSize = miniSp(34), fontWeight = FontWeight.ExtraBold,
                                )
                            }
                            // 评分：未发布可评分；已发布只展示。
                            Box {
                                // Scoring is possible only while the journal is unpublished and
                                // nothing is saving. When disabled, the chip still shows the
                                // current score but ignores taps.
                                val scoreEnabled = !journal.published && !saving.value // 已发布锁
                                // ScoreMenuToggle and ScoreMenuDismiss both work on scoreMenu, so
                                // the chip and the menu share one open or closed flag.
                                val scoreClick: () -> Unit = remember(scoreMenu) { ScoreMenuToggle(scoreMenu) }
                                // The chip color follows whether a score exists, not whether it
                                // can be edited. A null score shows the prompt label and a set
                                // score shows it with its unit.
                                Row(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(999.dp))
                                                        .background(if (journal.score != null) Color(0xFFFFF3D6) else scheme.surfaceVariant)
                                                        .clickable(enabled = scoreEnabled, onClick = scoreClick)
                                                        .padding(start = miniDp(18), top = miniDp(8), end = miniDp(18), bottom = miniDp(8))
                                                        .testTag("weekly-score"),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        if (journal.score == null) "打分" else "${journal.score} 分",
                                        color = if (journal.score != null) Color(0xFFA67208) else scheme.onSurfaceVariant,
                                        fontSize = miniSp(23), fontWeight = FontWeight.Bold,
                                    )
                                    Text(" ▾", color = if (journal.score != null) Color(0xFFA67208) else scheme.onSurfaceVariant, fontSize = miniSp(18))
                                }
                                val scoreOpen = scoreMenu.value
                                val scoreDismiss: () -> Unit = remember(scoreMenu) { ScoreMenuDismiss(scoreMenu) }
                                // The DropdownMenu sits in the same Box as the chip, which is what
                                // anchors it under the chip. Its open state comes from
                                // scoreMenu.value read just above.
                                DropdownMenu(
                                    expanded = scoreOpen,
                                    onDismissRequest = scoreDismiss,
                                    modifier = Modifier.background(scheme.surface.copy(alpha = 1.0f)),
                                ) {
                                    // Menu entries are drawn by ScoreMenuContent, which gets the
                                    // shared states, engine and scope. It gets journalState rather
                                    // than the journal snapshot.
                                    ScoreMenuContent(
                                        scoreMenu = scoreMenu,
                                        engine = engine,
                                        week = week,
                                        journal = journalState,
                                        scope = scope,
                                        saving = saving,
                                        error = error,
                                        history = history,
                                    )(this)
                                }
                            }
                        }
                        // 统计三格
                        val facts = journal.facts
                        if (facts != null) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(miniDp(18)))
                                                    .background(scheme.surfaceVariant.copy(alpha = 0.6f))
                                                    .padding(vertical = miniDp(16)),
                                horizontalArrangement = Arrangement.SpaceEvenly,
                                verticalAlignment = Alignment.Top,
                            ) {
                                listOf(
                                    "${facts.diaryDays} 天" to "印记",
                                    "${facts.records} 条" to "记录",
                                    "${facts.todosDone}" to "完成待办",
                                ).forEach { (value, label) ->
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Text(value, fontSize = miniSp(28), fontWeight = FontWeight.ExtraBold)
                                        Text(label, color = scheme.onSurfaceVariant, fontSize = miniSp(20))
                                    }
                                }
                            }
                        }
                        // 正文：HTML 展示；为空时给提示
                        if (!journal.content.isNullOrBlank()) {
                            // Non-blank content is rendered as HTML through MobileHtmlView with a
                            // minimum height. Blank or null content falls through to the hint text
                            // instead.
                            MobileHtmlView(
                                journal.content,
                                Modifier
                                                .fillMaxWidth()
                                                .heightIn(min = miniDp(200)),
                            )
                        } else {
                            Text(
                                "这一周还没有写周记，可点「✨ AI 生成周记草稿」或右下角开始整理本周收获与想法。",
                                color = scheme.onSurfaceVariant, fontSize = miniSp(25),
                            )
                        }
                        // AI 草稿入口（仅未发布时）
                        if (!journal.published) {
                            // memberActive is nullable, and only an explicit false counts. For
                            // example, memberActive false, firstFreeUsed false and an empty
                            // history show the free badge, while a null memberActive hides it.
                            val showFree = memberActive.value == false && !firstFreeUsed.value && history.value.isEmpty()
                            // AiDraftClick is not wrapped in remember, so a new instance is built
                            // on every recomposition, capturing the current journal value along
                            // with the shared states.
                            val aiClick: () -> Unit = AiDraftAction(
                                scope,
                                aiDrafting,
                                aiVipGate,
                                error,
                                journal,
                                engine,
                                week,
                                firstFreeUsed,
                                journalState,
                                editError,
                                editing,
                            )
                            // The AI row ignores taps while saving or while a draft is already
                            // running, so one tap cannot start a second draft.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(miniDp(18)))
                                                    .background(scheme.primary.copy(alpha = 0.08f))
                                                    .clickable(enabled = !saving.value && !aiDrafting.value, onClick = aiClick)
                                                    .padding(start = miniDp(20), top = miniDp(14), end = miniDp(20), bottom = miniDp(14)),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // While aiDrafting is true the sparkle icon is swapped for a small
                                // spinner and the label changes, all driven by the same flag the
                                // click reads.
                                if (aiDrafting.value) {
                                    CircularProgressIndicator(modifier = Modifier.size(14.dp), color = scheme.primary, strokeWidth = 2.dp)
                                } else {
                                    Text("✨", fontSize = miniSp(24))
                                }
                                Text(
                                    if (aiDrafting.value) "AI 正在整理本周记录生成草稿…" else "AI 生成周记草稿",
                                    modifier = Modifier.weight(1f),
                                    color = scheme.primary, fontSize = miniSp(24), fontWeight = FontWeight.Bold,
                                )
                                if (showFree) Text(
                                    "首篇免费",
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(999.dp))
                                        .background(Color(0xFF167B64).copy(alpha = 0.12f))
                                        .padding(horizontal = 8.dp, vertical = 2.dp),
                                    color = Color(0xFF167B64), fontSize = miniSp(19), fontWeight = FontWeight.Bold,
                                )
                            }
                            // A non-null aiVipGate message shows a notice row below the AI button.
                            // Tapping anywhere on it calls onMembership, and clearing the state to
                            // null hides it.
                            aiVipGate.value?.let { gate ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(miniDp(16)))
                                                        .background(Color(0xFFFFF4D6))
                                                        .clickable(onClick = onMembership)
                                                        .padding(start = miniDp(18), top = miniDp(12), end = miniDp(18), bottom = miniDp(12)),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    Text(gate, modifier = Modifier.weight(1f), color = Color(0xFF925E06), fontSize = miniSp(22))
                                    Text("了解会员 ›", color = scheme.primary, fontSize = miniSp(22), fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                        Divider(thickness = 0.5.dp, color = scheme.outlineVariant)
                        // Action row. Which pills appear depends on published state and on whether
                        // content or theme is filled in.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(miniDp(12)),
                        ) {
                            // A published journal offers only the unlock pill. Publish, delete and
                            // edit all need it to be unpublished first.
                            if (journal.published) {
                                pill(
                                    "解锁编辑", scheme.primary,
                                    onClick = UnlockClick(engine, week, journalState, scope, saving, error, history),
                                )
                            } else {
                                // Publishing needs non-blank content, so an empty draft shows no
                                // publish pill.
                                if (!journal.content.isNullOrBlank()) pill(
                                    "发布锁定", Color(0xFF167B64),
                                    onClick = PublishJournalAction(engine, journal, journalState, scope, saving, error, history),
                                )
                                // Delete appears once either content or theme is non-blank. It
                                // only opens a confirmation through confirmDelete and deletes
                                // nothing directly.
                                if (!journal.content.isNullOrBlank() || !journal.theme.isNullOrBlank()) {
                                    val deleteClick: () -> Unit = remember(confirmDelete) { OpenDeleteConfirmAction(confirmDelete) }
                                    pill("删除", scheme.error, onClick = deleteClick)
                                }
                            }
                            // The weighted spacer pushes the edit link to the right end of the
                            // row, whatever pills come before it.
                            Spacer(Modifier.weight(1f))
                            if (!journal.published) {
                                // The label switches between editing existing text and writing new
                                // text, based on whether content is blank.
                                val editLabel = "✎ " + (if (!journal.content.isNullOrBlank()) "编辑周记" else "写本周周记")
                                val editClick: () -> Unit = remember(editError, editing) { EditClick(editError, editing) }
                                Text(
                                    editLabel,
                                    modifier = Modifier
                                        .clickable(enabled = !saving.value, onClick = editClick)
                                        .padding(miniDp(8)),
                                    color = scheme.primary, fontSize = miniSp(24), fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                }

                // 历史周记列表
                if (history.value.isNotEmpty()) {
                    // History header: the title takes the free width and the count shows
                    // history.value.size, for example three entries give "共 3 篇".
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = miniDp(10)),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("历史周记", modifier = Modifier.weight(1f), fontSize = miniSp(29), fontWeight = FontWeight.ExtraBold)
                        Text("共 ${history.value.size} 篇", color = scheme.onSurfaceVariant, fontSize = miniSp(22))
                    }
                    // Every entry in history.value is drawn in list order, and the whole section
                    // is skipped when the list is empty.
                    history.value.forEach { entry ->
                        val cardBorder = if (entry.weekStart == week.value)
                            // The entry whose weekStart equals the selected week gets a
                            // primary-color border, marking which week the card above shows.
                            Modifier.border(1.dp, scheme.primary, RoundedCornerShape(miniDp(24)))
                        else Modifier
                        // HistoryClick is built from the entry and week, remembered on both so
                        // each card keeps its instance until either one changes.
                        val entryClick: () -> Unit = remember(week, entry) { SelectEntryAction(entry, week) }
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(miniDp(24)))
                                            .background(scheme.surface)
                                            .then(cardBorder)
                                            .clickable(onClick = entryClick)
                                            .padding(miniDp(24)),
                            verticalArrangement = Arrangement.spacedBy(miniDp(6)),
                        ) {
                            Row(verticalAlignment = Alignment.Top) {
                                Text(
                                    MobileWeeklyRules.rangeLabel(entry.weekStart), modifier = Modifier.weight(1f),
                                    color = scheme.onSurfaceVariant, fontSize = miniSp(22),
                                )
                                // The score line appears only when the entry has a score.
                                // Otherwise the range label takes the whole row.
                                entry.score?.let {
                                    Text("${it} 分", color = Color(0xFFA67208), fontSize = miniSp(22), fontWeight = FontWeight.Bold)
                                }
                            }
                            // A null or blank theme falls back to a fixed untitled label.
                            Text(
                                if (entry.theme.isNullOrBlank()) "无题周记" else entry.theme,
                                fontSize = miniSp(28), fontWeight = FontWeight.Bold,
                            )
                            // The excerpt is shown only when non-blank and is cut to two lines.
                            if (!entry.excerpt.isNullOrBlank()) {
                                Text(
                                    entry.excerpt,
                                    color = scheme.onSurfaceVariant, fontSize = miniSp(24),
                                    maxLines = 2,
                                )
                            }
                            // Only the exact status string "published" shows as published; any
                            // other value, including null or different casing, shows as a draft.
                            val statusLabel = if (entry.status == "published") "已发布" else "草稿"
                            // The word count is prefixed only when above zero. For example, 120
                            // words and published give "120 字 · 已发布", while 0 words give just the
                            // status label.
                            val wordsLabel = if (entry.words > 0) "${entry.words} 字 · " + statusLabel else statusLabel
                            Text(wordsLabel, color = scheme.onSurfaceVariant, fontSize = miniSp(20))
                        }
                    }
                }
                // A fixed spacer at the end of the scrolling column so the last history card is
                // not flush against the bottom edge.
                Spacer(Modifier.height(miniDp(40)))
            }
        }
    }

    /**
     * Shared rounded action chip used for unlock, publish and delete, with a light tint of the
     * given color as its background. It reads saving.value when composed, so every pill is
     * disabled while a save is running.
     */
    @Composable
    private fun pill(
        text: String,
        color: Color,
        onClick: () -> Unit,
    ) {
        Text(
            text,
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                            .background(color.copy(alpha = 0.10f))
                            .clickable(enabled = !saving.value, onClick = onClick)
                            .padding(start = miniDp(20), top = miniDp(10), end = miniDp(20), bottom = miniDp(10)),
            color = color, fontSize = miniSp(22), fontWeight = FontWeight.Bold,
        )
    }
}
