package com.almevio.android.ui.todo

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.ui.theme.primary
import com.almevio.android.ui.workspace.MobileScheduleDraft
import com.almevio.android.ui.workspace.MobileTaskTagIO

/**
 * saving locks the header buttons and is passed to several inputs while a save is in flight.
 * saveError is shown under the header unless a local validation message takes its place. A null
 * onDelete hides the delete button. tagIO is only passed on to the save action.
 */
@Composable
internal fun EditTodoSheetBody(
    todo: Todo,
    onDismiss: () -> Unit,
    onSave: (Int, UpdateTodoRequest) -> Unit,
    onDelete: ((Int) -> Unit)?,
    saving: Boolean,
    saveError: String?,
    tagIO: MobileTaskTagIO,
) {
    // Needed because the repeat end date uses a platform DatePickerDialog, which takes a Context;
    // DateSection receives it as well.
    val context = LocalContext.current
    // Scope tied to this composition and handed to SaveTodoAction, so coroutines it launches are
    // cancelled when the sheet leaves composition.
    val scope = rememberCoroutineScope()
    // The single lock flag: it disables cancel and save and is passed to the title, description
    // and extra fields.
    val locked = saving
    // Remembered so the form keeps its scroll position across recompositions.
    val scrollState = rememberScrollState()

    var title by remember { mutableStateOf(todo.title) }
    // Null text fields are held as empty strings so the text inputs never receive null.
    var description by remember { mutableStateOf(todo.description ?: "") }
    // An empty tag means no tag and drives the tag chip's unselected look and placeholder label.
    var tag by remember { mutableStateOf(todo.recordingTag ?: "") }
    var noteColor by remember { mutableStateOf(todo.noteColor) }
    var priority by remember { mutableStateOf(todo.priority) }
    var isImportant by remember { mutableStateOf(todo.isImportant) }
    var status by remember { mutableStateOf(todo.status) }
    // Falls back from taskDate to the first ten characters of dueDate, then to triggerDate, then
    // to empty, which the date chip shows as the inbox. For a dueDate shaped YYYY-MM-DDThh:mm:ss,
    // take(10) keeps only YYYY-MM-DD.
    var taskDate by remember { mutableStateOf(todo.taskDate ?: todo.dueDate?.take(10) ?: todo.triggerDate ?: "") }
    // Cut to YYYY-MM-DD like the other dates; empty means the repeat has no end.
    var repeatEndDate by remember { mutableStateOf(todo.repeatEndDate?.take(10) ?: "") }
    // 进度
    var progress by remember { mutableStateOf(todo.progressPercent ?: 0f) }
    // 预估时间
    var estimateText by remember { mutableStateOf(todo.estimateText ?: "") }
    // 结构化时间
    var schedule by remember
    {
        // Start, end and move-out values are grouped into one draft so ScheduleFields can replace
        // it whole through onScheduleChange; every null becomes an empty string and dates are cut
        // to ten characters.
        mutableStateOf(
            MobileScheduleDraft(
                startDate = todo.startDate?.take(10) ?: "",
                startTime = todo.startTime ?: "",
                endDate = todo.endDate?.take(10) ?: "",
                endTime = todo.endTime ?: "",
                moveOutOption = todo.moveOutOption ?: "",
                autoMoveOutTime = todo.autoMoveOutTime ?: "",
            )
        )
    }

    // 重复字段
    var isRecurring by remember { mutableStateOf(todo.isRecurring) }
    // An empty repeatType counts as weekly when deciding which weekly preset is highlighted.
    var repeatType by remember { mutableStateOf(todo.repeatType ?: "") }
    // Day numbers 1 to 7, kept sorted by the day toggles so list equality with the preset lists
    // works.
    var repeatDays by remember { mutableStateOf(todo.repeatDays ?: emptyList()) }
    // Passed unchanged to the save action; no control in this form edits it.
    var estimatedTime by remember { mutableStateOf(todo.estimatedTime) }

    // 分区展开状态
    var expandedSection by remember { mutableStateOf<String?>(null) }
    // Toggles the progress and estimate fields; starts collapsed every time the sheet opens.
    var showMoreFields by remember { mutableStateOf(false) }
    val isInboxTask = getTaskEffectiveStatus(todo.taskDate, todo.status) == "indefinite"
    // For inbox tasks the save action receives the creation date (first ten characters of
    // createdAt); for all others it receives an empty string.
    val defaultDate = if (isInboxTask) todo.createdAt.take(10) else ""

    // Passed by value to SaveTodoAction; when non-null it replaces saveError in the message area.
    var validationError by remember { mutableStateOf<String?>(null) }

    var manualTags by remember { mutableStateOf<List<String>?>(null) }
    var preparingTags by remember { mutableStateOf(false) }
    // Maps a tag name to a colour string parsed with android.graphics.Color.parseColor. It starts
    // empty, so the tag chip uses primary until entries exist.
    var userTagColors by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Set by the tag chip and read here as that chip's open indicator.
    var showTagDialog by remember { mutableStateOf(false) }

    // Today as yyyy-MM-dd in the default locale, computed once per composition. It does not roll
    // over if the sheet stays open past midnight; the date chip compares taskDate against it.
    val todayDate = remember
    {
        val now = System.currentTimeMillis()
        val df = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
        df.format(java.util.Date(now))
    }

    // Raised by the delete button at the bottom of the form.
    var confirmDelete by remember { mutableStateOf(false) }

    // The handle and header rows sit outside the scrolling column, so they stay visible while the
    // form scrolls.
    Column(modifier = Modifier.fillMaxWidth()) {
        // 拖动手柄
        Box(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 2.dp),
            contentAlignment = Alignment.Center,
        ) {
            // A purely visual drag handle bar with no gesture handler of its own.
            Box(
                Modifier
                    .size(width = 36.dp, height = 4.dp)
                    .background(Color(0xFFD1D5DB), RoundedCornerShape(2.dp))
            )
        }
        // 标题栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Disabled while saving, so the sheet cannot be dismissed from this button
            // mid-request.
            TextButton(onClick = onDismiss, enabled = !locked) {
                Text("取消", fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Text(
                "编辑待办",
                fontSize = 16.sp,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
            // A blank or whitespace-only title keeps save disabled, as does an in-flight save.
            val canSave = title.isNotBlank() && !locked
            // SaveTodoAction runs on every recomposition and returns the click handler, so the
            // handler always captures the current field values. The arguments are positional, so
            // their order must match its parameter list.
            TextButton(
                onClick = SaveTodoAction(
                    locked,
                    scope,
                    todo,
                    isInboxTask,
                    defaultDate,
                    isRecurring,
                    repeatType,
                    repeatDays,
                    taskDate,
                    repeatEndDate,
                    estimateText,
                    estimatedTime,
                    schedule,
                    status,
                    title,
                    description,
                    manualTags,
                    tag,
                    noteColor,
                    priority,
                    isImportant,
                    progress,
                    validationError,
                    preparingTags,
                    tagIO,
                    onSave
                ),
                enabled = canSave
            ) {
                // The label takes locked and title, so it can change while a save runs.
                SaveButtonLabel(locked, title)
            }
        }

        // weight with fill = false lets the form take the height left under the header but shrink
        // when its content is shorter; verticalScroll lets longer forms scroll inside that space.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        )
        {
            // A local validation message wins over the server-side saveError; only one of them is
            // shown.
            val err = validationError ?: saveError
            if (err != null) {
                Text(
                    err,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(16.dp)
                )
            }
            Spacer(modifier = Modifier.height(2.dp))

            // ── 基础 ──
            EditFormCard(modifier = Modifier.padding(horizontal = 12.dp))
            {
                // Title edits feed canSave directly, so clearing the title disables save at once.
                TitleFields(
                    locked = locked,
                    title = title,
                    description = description,
                    onTitleChange = { title = it },
                    onDescriptionChange = { description = it },
                )
            }
            EditFormCard(modifier = Modifier.padding(horizontal = 12.dp))
            {
                // Editing status here does not change isInboxTask, which used the original status.
                StatusFields(status = status, onStatusChange = { status = it })
            }

            // ── 4 个 Quick-action 芯片（标签/日期/优先级/颜色）──
            val quickTagSelected = tag.isNotEmpty()
            // Looks the tag up in userTagColors and parses the value. A missing, blank or
            // unparsable value falls back to primary; parseColor throws on bad input, which the
            // catch absorbs.
            val quickTagColor = if (quickTagSelected)
            {
                val c = userTagColors[tag]
                if (!c.isNullOrBlank()) {
                    try { Color(android.graphics.Color.parseColor(c)) } catch (_: Exception) {
                        primary
                    }
                } else {
                    primary
                }
            } else {
                primary
            }
            // Prefers manualTags over the task's stored tags and joins them with a middle dot
            // after fmtTagName; tags a and b become fmtTagName(a) · fmtTagName(b).
            val quickTagLabel = if (!quickTagSelected) "# 标签"
            else (manualTags ?: todo.recordingTags).joinToString(" · ") { fmtTagName(it) }

            // Maps importance and priority to a four-quadrant label and colour. Only these four
            // pairs match; any other, such as important with priority 2, yields null, and the chip
            // shows the generic placeholder unselected.
            val quickPriorityLabel = when {
                isImportant == true && priority == 1 -> "重要紧急" to Color(0xFFEF4444)
                isImportant == true && priority == 3 -> "重要不紧急" to Color(0xFFF97316)
                isImportant == false && priority == 1 -> "紧急不重要" to Color(0xFF3B82F6)
                isImportant == false && priority == 2 -> "不重要不紧急" to Color(0xFF9CA3AF)
                else -> null
            }

            // Two rows of two weighted chips, so each chip takes half a row.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The tag chip raises the dialog flag instead of an inline panel, so it leaves
                    // expandedSection untouched.
                    EditActionChip(
                        label = quickTagLabel,
                        selected = quickTagSelected,
                        selectedColor = quickTagColor,
                        isOpen = showTagDialog,
                        onClick = { showTagDialog = true },
                        modifier = Modifier.weight(1f)
                    )
                    // An empty date reads as the inbox. Otherwise substring(5) drops the year from
                    // a yyyy-MM-dd string, so YYYY-05-03 shows as 05-03.
                    val quickDateLabel = when {
                        taskDate.isEmpty() -> "📅 收集箱"
                        taskDate == todayDate -> "📅 今天"
                        else -> "📅 ${taskDate.substring(5)}"
                    }
                    // Tapping the open chip closes its panel; tapping another chip switches
                    // expandedSection to that chip, closing the first.
                    EditActionChip(
                        label = quickDateLabel,
                        selected = taskDate.isNotEmpty(),
                        selectedColor = primary,
                        isOpen = expandedSection == "date",
                        onClick = { expandedSection = if (expandedSection == "date") null else "date" },
                        modifier = Modifier.weight(1f)
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The placeholder shows unselected in primary whenever the importance and
                    // priority pair falls outside the four quadrants.
                    EditActionChip(
                        label = quickPriorityLabel?.first ?: "⚑ 优先级",
                        selected = quickPriorityLabel != null,
                        selectedColor = quickPriorityLabel?.second ?: primary,
                        isOpen = expandedSection == "priority",
                        onClick = { expandedSection = if (expandedSection == "priority") null else "priority" },
                        modifier = Modifier.weight(1f)
                    )
                    // noteColorLabel names the chosen colour; a null noteColor means no colour is
                    // set.
                    val quickColorLabel =
                        if (noteColor == null) "🎨 颜色" else "🎨 ${noteColorLabel(noteColor)}"
                    // Finds the chip colour by key in NOTE_COLORS; an unknown key gives null, and
                    // primary is used instead.
                    val qcCssColor = NOTE_COLORS.firstOrNull { it.first == noteColor }?.second
                    EditActionChip(
                        label = quickColorLabel,
                        selected = noteColor != null,
                        selectedColor = qcCssColor ?: primary,
                        isOpen = expandedSection == "color",
                        onClick = { expandedSection = if (expandedSection == "color") null else "color" },
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            // ── 日期区（展开时）──
            AnimatedVisibility(visible = expandedSection == "date") {
                // Receives both the expanded key and its setter, so it can close its own panel
                // after a choice.
                DateSection(
                    todayDate = todayDate,
                    taskDate = taskDate,
                    expandedSection = expandedSection,
                    context = context,
                    onTaskDateChange = { taskDate = it },
                    onExpandedSectionChange = { expandedSection = it },
                )
            }

            // ── 优先级区（展开时）──
            AnimatedVisibility(visible = expandedSection == "priority") {
                // Both values are set in one callback, so the chip label always reflects a
                // matching pair.
                PrioritySection(priority, isImportant) { p, i -> priority = p; isImportant = i }
            }

            // ── 颜色区（展开时）──
            AnimatedVisibility(visible = expandedSection == "color") {
                // A null noteColor from ColorSection returns the colour chip to its placeholder.
                ColorSection(noteColor) { noteColor = it }
            }

            // ── 非收集箱任务：更多字段、时间与重复 ──
            if (!isInboxTask)
            {
                // This toggle, the schedule card and the repeat block exist only for tasks that
                // were not in the inbox.
                TextButton(
                    onClick = { showMoreFields = !showMoreFields },
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp)
                )
                {
                    MoreFieldsButtonLabel(showMoreFields)
                }
                // Progress and estimate text live behind the toggle, and their values persist
                // while hidden.
                AnimatedVisibility(visible = showMoreFields) {
                    ExtraFields(
                        progress = progress,
                        onProgressChange = { progress = it },
                        estimateText = estimateText,
                        onEstimateTextChange = { estimateText = it },
                        locked = locked,
                    )
                }

                EditFormCard(modifier = Modifier.padding(horizontal = 12.dp))
                {
                    // Gets the current taskDate next to the draft, plus the saving flag.
                    ScheduleFields(
                        schedule = schedule,
                        taskDate = taskDate,
                        saving = saving,
                        onScheduleChange = { schedule = it },
                    )
                }

                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "重复", fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurface
                    )
                    // Switching off only hides the repeat options; repeatType, repeatDays and
                    // repeatEndDate keep their values and are still passed to the save action.
                    Switch(
                        checked = isRecurring,
                        onCheckedChange = { isRecurring = it },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = primary,
                            checkedTrackColor = primary.copy(alpha = 0.4f)
                        )
                    )
                }
                if (isRecurring)
                {
                    Divider(
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                    )

                    Column(
                        modifier = Modifier.padding(vertical = 10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            "重复方式",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Local class that pairs a preset label with its day list; every day
                            // is modelled as an empty list.
                            class WeeklyPreset(val label: String, val days: List<Int>)

                            // A preset is highlighted when the repeat is weekly or untyped and the
                            // day list equals it exactly, so picking 1 to 5 one by one also
                            // highlights the workday preset.
                            listOf(
                                WeeklyPreset("每天", emptyList()),
                                WeeklyPreset("工作日", listOf(1, 2, 3, 4, 5)),
                                WeeklyPreset("周末", listOf(6, 7)),
                            ).forEach { option ->
                                val optionSelected =
                                    (repeatType == "weekly" || repeatType.isEmpty()) && repeatDays == option.days
                                /**
                                 * Tapping a preset switches to weekly and replaces the day list
                                 * whole.
                                 */
                                Surface(
                                    modifier = Modifier
                                        .border(
                                            if (optionSelected) 1.dp else 0.dp,
                                            if (optionSelected) primary else Color.Transparent,
                                            RoundedCornerShape(8.dp)
                                        )
                                        .clickable(
                                            onClick = {
                                                repeatType = "weekly"
                                                repeatDays = option.days
                                            },
                                        ),
                                    shape = RoundedCornerShape(8.dp),
                                    color = if (optionSelected) primary.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surfaceVariant
                                ) { PresetLabel(option.label, optionSelected) }
                            }
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Monthly and quarterly carry no weekdays, so choosing either one
                            // clears repeatDays.
                            listOf("monthly" to "每月", "quarterly" to "每季度").forEach { (t, l) ->
                                val repeatTypeSelected = repeatType == t
                                Surface(
                                    modifier = Modifier
                                        .border(
                                            if (repeatTypeSelected) 1.dp else 0.dp,
                                            if (repeatTypeSelected) primary else Color.Transparent,
                                            RoundedCornerShape(8.dp)
                                        )
                                        .clickable(
                                            onClick = {
                                                repeatType = t
                                                repeatDays = emptyList()
                                            },
                                        ),
                                    shape = RoundedCornerShape(8.dp),
                                    color = if (repeatTypeSelected) primary.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surfaceVariant
                                ) { PeriodLabel(repeatTypeSelected, l) }
                            }
                        }
                    }
                    Divider(
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                    )

                    // Period repeats show an explanatory note in place of the day picker; weekly
                    // or empty shows the picker.
                    if (repeatType == "monthly" || repeatType == "quarterly")
                    {
                        Text(
                            modifier = Modifier.padding(vertical = 10.dp),
                            text = if (repeatType == "monthly") "将在每月的同一天重复（以任务日期为准）" else "将在每季度的同一天重复（1/4/7/10月）",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp
                        )
                    } else
                    {
                        Column(
                            modifier = Modifier.padding(vertical = 10.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {

                            Text(
                                "自定义重复日",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 12.sp,
                                modifier = Modifier.padding(bottom = 8.dp)
                            )
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Numbers 1 to 7 pair with the weekday labels, ending with 7 for
                                // Sunday.
                                listOf(
                                    1 to "一",
                                    2 to "二",
                                    3 to "三",
                                    4 to "四",
                                    5 to "五",
                                    6 to "六",
                                    7 to "日"
                                ).forEach { (n, l) ->
                                    val dayDow = repeatDays.contains(n)
                                    // Toggling a day forces weekly and keeps the list sorted. With
                                    // 1,2,3,4 selected, tapping 5 gives 1,2,3,4,5, which matches
                                    // the workday preset; removing every day leaves an empty list,
                                    // which matches every day.
                                    Box(
                                        modifier = Modifier
                                            .size(36.dp)
                                            .clip(CircleShape)
                                            .background(if (dayDow) primary else MaterialTheme.colorScheme.surfaceVariant)
                                            .clickable(
                                                onClick = {
                                                    repeatType = "weekly"
                                                    repeatDays = if (dayDow) repeatDays - n else (repeatDays + n).sorted()
                                                },
                                            ), contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            l,
                                            color = if (dayDow) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                                            fontSize = 12.sp,
                                            fontWeight = if (dayDow) FontWeight.SemiBold else FontWeight.Normal,
                                        )
                                    }
                                }
                            }
                        }
                    }
                    Divider(
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                    )

                    // The picker opens on today rather than the stored end date. Its month is
                    // zero-based, hence m + 1, and Locale.US keeps ASCII digits, so the stored
                    // value is always yyyy-MM-dd.
                    FormRow(
                        label = "结束日期",
                        clickable = true,
                        onClick = {
                            val cal = java.util.Calendar.getInstance()
                            android.app.DatePickerDialog(
                                context,
                                { _, y, m, d ->
                                    repeatEndDate = String.format(java.util.Locale.US, "%04d-%02d-%02d", y, m + 1, d)
                                },
                                cal.get(java.util.Calendar.YEAR),
                                cal.get(java.util.Calendar.MONTH),
                                cal.get(java.util.Calendar.DAY_OF_MONTH),
                            ).show()
                        },
                    ) { EndDateLabel(repeatEndDate) }

                    // The clear row appears only once an end date exists; it resets the date to
                    // empty, meaning no end.
                    if (repeatEndDate.isNotEmpty()) {
                        Divider(
                            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                        )
                        FormRow(
                            label = "",
                            clickable = true,
                            onClick = { repeatEndDate = "" },
                        ) { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Filled.Close, "清除", tint = MaterialTheme.colorScheme.error) }
                    }
                }
            }
            // 删除按钮
            onDelete?.let { _ ->
                TextButton(
                    onClick = { confirmDelete = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 4.dp)
                ) {
                    // Shown only when onDelete is non-null. Tapping it sets confirmDelete and does
                    // not call onDelete directly here.
                    Text("删除", color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
