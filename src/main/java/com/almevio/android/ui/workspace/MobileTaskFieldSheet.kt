package com.almevio.android.ui.workspace

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.pm.PackageManager
import android.os.Build
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.almevio.android.data.model.UpdateTodoRequest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MobileTaskFieldSheet(
    row: MobileTaskRow,
    field: MobileTaskField,
    saving: Boolean,
    error: String?,
    onDismiss: () -> Unit,
    onSave: (UpdateTodoRequest, Set<String>) -> Unit,
    onInbox: () -> Unit,
) {
    val context = LocalContext.current
    val todo = row.todo
    // The span is parsed again when scheduledTime changes, but the vars seeded from it below are
    // not seeded again.
    val span = remember(todo.scheduledTime) { MobileTodoSpanRules.parse(todo.scheduledTime) }
    // The start falls back to the first ten characters (the yyyy-MM-dd prefix) of taskDate, then
    // to an empty string. A blank start is read as today everywhere it is shown or sent.
    var spanStart by remember { mutableStateOf(span?.start ?: todo.taskDate?.take(10).orEmpty()) }
    // Without a parsed span, the end is two days after the start, or after today when the start is
    // blank. Turning on span mode therefore shows a three-day range by default.
    var spanEnd by remember {
        mutableStateOf(
            span?.end ?: MobileWorkspaceRules.addDays(spanStart.ifBlank { MobileWorkspaceRules.today() }, 2),
        )
    }
    var spanMode by remember { mutableStateOf(span != null) }
    var plan by remember {
        mutableStateOf(
            if (span != null) {
                MobileScheduleRules.read(null, null, null, null)
            } else {
                MobileScheduleRules.read(
                    todo.plannedStartTime,
                    todo.plannedEndTime,
                    todo.scheduledTime,
                    todo.taskDate?.take(10),
                )
            },
        )
    }
    var recurring by remember { mutableStateOf(todo.isRecurring == true) }
    // A missing repeatType defaults to weekly, so the recurrence editor always has a type even
    // while recurring is off.
    var repeatType by remember { mutableStateOf(todo.repeatType ?: "weekly") }
    var repeatDays by remember { mutableStateOf(todo.repeatDays ?: emptyList<Int>()) }
    var repeatEndDate by remember { mutableStateOf(todo.repeatEndDate?.take(10).orEmpty()) }
    // A missing, zero or negative estimate becomes an empty text field rather than "0".
    var estimated by remember { mutableStateOf(todo.estimatedTime?.takeIf { it > 0 }?.toString().orEmpty()) }
    // Blank reminder strings become null, so blank and missing both mean no reminder.
    var remindAt by remember { mutableStateOf(todo.remindAt?.takeIf { it.isNotBlank() }) }
    // Only the save button's span check sets this. When set, it is shown instead of the caller's
    // error text.
    var validation by remember { mutableStateOf<String?>(null) }
    // MobileRecurrenceFields reports this value. It gates the save button for every field, but
    // only the REPEAT editor ever changes it.
    var recurrenceValid by remember { mutableStateOf(true) }
    val title = when (field) {
        MobileTaskField.DATE -> "改到哪天"
        MobileTaskField.PRIORITY -> "优先级"
        MobileTaskField.TAGS -> "标签"
        MobileTaskField.TIME -> "时间安排"
        MobileTaskField.REPEAT -> "重复设置"
        MobileTaskField.ESTIMATE -> "预计时长"
        MobileTaskField.COLOR -> "便签颜色"
        MobileTaskField.REMIND -> "🔔 提醒我"
    }

    // Opens the platform date dialog at the stored start or end. If that value is blank or does
    // not parse as yyyy-MM-dd, the dialog opens at today. DatePicker months are zero-based, so the
    // month is formatted as m + 1 (month index 0 becomes "01").
    fun pickDate(isEnd: Boolean = false) {
        val initial = if (isEnd) spanEnd else spanStart
        val cal = Calendar.getInstance()
        runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(initial) }.getOrNull()?.let { cal.time = it }
        DatePickerDialog(
            context,
            { _: DatePicker, y: Int, m: Int, d: Int ->
                val selected = String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d)
                // Keep the span's end on or after its start.
                if (isEnd) {
                    spanEnd = selected
                    // Comparing the strings gives date order because both are fixed-width and
                    // zero-padded. A blank start is left blank rather than being pulled back to
                    // the end.
                    if (spanStart.isNotBlank() && spanEnd < spanStart) spanStart = spanEnd
                } else {
                    spanStart = selected
                    // Outside span mode, picking a start leaves spanEnd untouched.
                    if (spanMode && spanEnd < spanStart) spanEnd = spanStart
                }
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH),
        ).show()
    }

    // Skipping the partially expanded state makes the sheet open fully expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val surfaceColor = MaterialTheme.colorScheme.surface.copy(alpha = 1f)
    // Swipe and scrim dismissals are ignored while saving, so the sheet stays open until the
    // caller sets saving back to false.
    ModalBottomSheet(
        onDismissRequest = { if (!saving) onDismiss() },
        sheetState = sheetState,
        containerColor = surfaceColor,
        dragHandle = { BottomSheetDefaults.DragHandle() },
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
    ) {
        // The sheet's insets are zeroed and imePadding is applied here instead, so the keyboard
        // pushes the content up. Height is capped at 80% of the screen height, and anything taller
        // scrolls.
        Column(
            Modifier
                .fillMaxWidth()
                .imePadding()
                .heightIn(max = LocalConfiguration.current.screenHeightDp.dp * 0.8f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = miniDp(36))
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    fontSize = miniSp(32),
                    fontWeight = FontWeight.Bold,
                )
                TextButton(onDismiss, enabled = !saving) { Text("取消") }
            }
            when (field) {
                MobileTaskField.DATE -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each quick button leaves span mode and sets only the start, to today
                        // plus 0, 1 or 7 days. Nothing is saved until the save button is pressed.
                        listOf("今天" to 0, "明天" to 1, "一周后" to 7).forEach { (label, offset) ->
                            TextButton(
                                {
                                    spanMode = false
                                    spanStart = MobileWorkspaceRules.addDays(MobileWorkspaceRules.today(), offset)
                                },
                                enabled = !saving,
                            ) { Text(label) }
                        }
                        if (todo.parentId == null && !MobileWorkspaceRules.recurrenceTemplate(todo)) {
                            TextButton(onInbox, enabled = !saving) { Text("移到收件箱") }
                        }
                    }
                    // Recurrence templates get no span switch, but spanMode can still be true for
                    // them if their scheduledTime parsed as a span.
                    if (!MobileWorkspaceRules.recurrenceTemplate(todo)) {
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("跨天待定（时间待定）", fontSize = miniSp(26))
                            Switch(checked = spanMode, onCheckedChange = { spanMode = it }, enabled = !saving)
                        }
                    }
                    if (spanMode) {
                        MiniCell(
                            "开始日期",
                            spanStart.ifBlank { MobileWorkspaceRules.today() },
                            enabled = !saving,
                            onClick = { pickDate() },
                        )
                        // The shown end falls back first to the start and then to today, the same
                        // fallbacks the save-time check uses.
                        MiniCell(
                            "结束日期",
                            spanEnd.ifBlank { spanStart.ifBlank { MobileWorkspaceRules.today() } },
                            enabled = !saving,
                            onClick = { pickDate(isEnd = true) },
                        )
                        // Any exception while formatting or labelling the span, or a blank label,
                        // just hides the summary line.
                        val value = runCatching {
                            MobileTodoSpanRules.label(
                                MobileTodoSpanRules.format(
                                    spanStart.ifBlank { MobileWorkspaceRules.today() },
                                    spanEnd.ifBlank { spanStart.ifBlank { MobileWorkspaceRules.today() } },
                                ),
                            )
                        }.getOrNull()
                        if (!value.isNullOrBlank()) {
                            Text(value, color = MaterialTheme.colorScheme.primary, fontSize = miniSp(24))
                        }
                    } else {
                        MiniCell(
                            "日期",
                            spanStart.ifBlank { MobileWorkspaceRules.today() },
                            enabled = !saving,
                            onClick = { pickDate() },
                        )
                    }
                }
                // Each row writes priority and isImportant together and calls onSave at once. No
                // save button is involved.
                MobileTaskField.PRIORITY -> {
                    listOf(
                        Triple("高 · 重要且紧急", 1, true),
                        Triple("中 · 重要不紧急", 3, true),
                        Triple("低 · 紧急不重要", 1, false),
                        Triple("无", 3, false),
                        Triple("不重要不紧急", 2, false),
                    ).forEach { (label, priority, important) ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable(!saving) {
                                    onSave(UpdateTodoRequest(priority = priority, isImportant = important), emptySet())
                                }
                                .padding(vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(label, Modifier.weight(1f))
                            if ((todo.priority ?: 3) == priority && ((todo.isImportant == true) == important)) {
                                Icon(Icons.Outlined.Check, null, tint = MaterialTheme.colorScheme.primary)
                            }
                        }
                    }
                }
                MobileTaskField.TIME -> {
                    // The editor writes back both plan and spanStart. spanStart is shared with the
                    // DATE and REPEAT editors, so a date picked here also reaches
                    // applyScheduleEdit.
                    MobileScheduleEditor(
                        plan,
                        spanStart,
                        { plan = it },
                        { spanStart = it },
                        saving,
                    )
                    TextButton(
                        {
                            // Clearing sends an empty request and names the three time fields in
                            // the second argument. This is the only place that set is not empty,
                            // and taskDate is left out of both.
                            onSave(UpdateTodoRequest(), setOf("scheduledTime", "plannedStartTime", "plannedEndTime"))
                        },
                        enabled = !saving,
                    ) { Text("清除时间") }
                }
                MobileTaskField.REPEAT -> {
                    // The repeat start date reuses spanStart and pickDate. Picking it here also
                    // moves the date used by DATE, and in span mode it can push spanEnd forward.
                    MiniCell(
                        "开始日期",
                        spanStart.ifBlank { MobileWorkspaceRules.today() },
                        enabled = !saving,
                        onClick = { pickDate() },
                    )
                    MobileRecurrenceFields(
                        recurring,
                        repeatType,
                        repeatDays,
                        repeatEndDate,
                        { recurring = it },
                        { repeatType = it },
                        { repeatDays = it },
                        { repeatEndDate = it },
                        !saving,
                        { recurrenceValid = it },
                    )
                    Text(
                        "关闭已有重复任务会停止后续重复，保留历史完成记录。",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = miniSp(24),
                    )
                }
                MobileTaskField.ESTIMATE -> MobileEstimateField(
                    estimated,
                    { estimated = it },
                    !saving,
                )
                MobileTaskField.COLOR -> {
                    listOf("yellow", "green", "red", "blue", "white", "purple", "orange", "pink").forEach { color ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable(!saving) {
                                    onSave(UpdateTodoRequest(noteColor = color), emptySet())
                                }
                                .padding(vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(noteColorName(color), Modifier.weight(1f))
                            if (todo.noteColor == color) Icon(Icons.Outlined.Check, null, tint = MaterialTheme.colorScheme.primary)
                        }
                    }
                }
                MobileTaskField.REMIND -> {
                    MobileTodoRemindEditor(remindAt, !saving) { remindAt = it }
                }
                // Tags have no editor in this sheet, so only the header and any error text appear.
                MobileTaskField.TAGS -> Unit
            }
            (validation ?: error)?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // PRIORITY and COLOR save on tap and TAGS has nothing to save, so only the other five
            // fields get the shared save button.
            if (field !in listOf(MobileTaskField.PRIORITY, MobileTaskField.COLOR, MobileTaskField.TAGS)) {
                MiniButton(
                    when {
                        saving -> "保存中…"
                        field == MobileTaskField.REPEAT -> "保存重复规则"
                        field == MobileTaskField.TIME -> "保存时间"
                        else -> "保存"
                    },
                    {
                        // DATE checks the sheet's own span state. TIME checks the plan's span
                        // fields, and flags a span only when the plan mode is SPAN. In both, a
                        // blank start becomes today and a blank end becomes the start.
                        val spanError = when (field) {
                            MobileTaskField.DATE -> MobileTodoSpanRules.validationError(
                                spanMode,
                                spanStart.ifBlank { MobileWorkspaceRules.today() },
                                spanEnd.ifBlank { spanStart.ifBlank { MobileWorkspaceRules.today() } },
                            )
                            else -> null
                        }
                        // Returning early here means onSave is not called while a span error
                        // exists.
                        if (spanError != null) {
                            validation = spanError
                            return@MiniButton
                        }
                        onSave(if (field == MobileTaskField.REPEAT) {
                            // Days are sent sorted, and only for a weekly rule with at least one
                            // day. For example, weekly [5, 1, 3] becomes [1, 3, 5], while a
                            // monthly rule or an empty list sends null.
                            val days = repeatDays.sorted().takeIf { repeatType == "weekly" && it.isNotEmpty() }
                            UpdateTodoRequest(
                                isRecurring = recurring,
                                repeatType = repeatType.takeIf { recurring },
                                taskDate = spanStart.ifBlank { MobileWorkspaceRules.today() },
                                repeatDays = days,
                                repeatEndDate = repeatEndDate.ifBlank { null }.takeIf { recurring },
                                isRecurringTemplate = recurring.takeIf { todo.isRecurringTemplate == true },
                            )
                        } else {
                            // Every non-REPEAT field merges the whole sheet state. Saving from
                            // ESTIMATE also sends the current date, schedule and reminder values,
                            // whether edited or just as seeded.
                            val applied = MobileTodoEditorRules.applyScheduleEdit(
                                spanMode,
                                spanStart,
                                spanEnd,
                                plan,
                                estimated,
                                remindAt,
                            )
                            UpdateTodoRequest(
                                taskDate = applied.date,
                                scheduledTime = applied.scheduledTime,
                                plannedStartTime = applied.plannedStart,
                                plannedEndTime = applied.plannedEnd,
                                estimatedTime = applied.estimatedTime,
                                remindAt = applied.remindAt,
                            )
                        }, emptySet())
                    },
                    Modifier.fillMaxWidth(),
                    !saving && recurrenceValid,
                )
            }
        }
    }
}

/**
 * Edits a reminder as an ISO string through a summary banner with a clear action, preset chips,
 * and a custom date-then-time picker. Each choice goes through apply, which asks for notification
 * permission before passing the value to onChange.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MobileTodoRemindEditor(
    remindAtIso: String?,
    enabled: Boolean,
    onChange: (String?) -> Unit,
) {
    val context = LocalContext.current
    val scheme = MaterialTheme.colorScheme
    // The result callback is empty, so a denied permission neither blocks nor undoes the reminder
    // choice.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // The display text is recomputed only when the ISO value changes.
    val gentleDisplay = remember(remindAtIso) {
        MobileTodoGentleReminderRules.formatRemindDisplay(remindAtIso)
    }

    // Asks only on Android 13 (TIRAMISU) and later, and only when POST_NOTIFICATIONS is not yet
    // granted. Earlier versions never prompt.
    fun ensurePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    fun apply(iso: String?) {
        // Clearing a reminder (null or blank) never triggers the permission prompt.
        if (!iso.isNullOrBlank()) ensurePermission()
        onChange(iso)
    }

    fun pickDateTime() {
        // With no parseable reminder, the dialogs open 30 minutes from now (30 × 60,000 =
        // 1,800,000 ms).
        val baseMillis = MobileTodoGentleReminderRules.parseIsoMillis(remindAtIso)
            ?: (System.currentTimeMillis() + 30 * 60_000L)
        val cal = Calendar.getInstance().apply { timeInMillis = baseMillis }
        // The time dialog opens only after a date is chosen and uses a 24-hour clock. Cancelling
        // either dialog leaves the reminder unchanged.
        DatePickerDialog(
            context,
            { _: DatePicker, y: Int, m: Int, d: Int ->
                TimePickerDialog(
                    context,
                    { _: TimePicker, h: Int, min: Int ->
                        val dateStr = String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d)
                        val timeStr = String.format(Locale.US, "%02d:%02d", h, min)
                        // If the date and time cannot be combined into an ISO value, the pick is
                        // dropped and onChange is not called.
                        val iso = MobileTodoGentleReminderRules.combineDateTimeIso(dateStr, timeStr)
                        if (iso != null) apply(iso)
                    },
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE),
                    true,
                ).show()
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH),
        ).show()
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The banner appears only when the formatted display is not blank. Its clear button sends
        // null through apply.
        if (gentleDisplay.isNotBlank()) {
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = scheme.primary.copy(alpha = 0.1f),
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "🔔 将于 $gentleDisplay 提醒你",
                        modifier = Modifier.weight(1f),
                        color = scheme.primary,
                        fontSize = miniSp(25),
                        fontWeight = FontWeight.SemiBold,
                    )
                    TextButton(
                        onClick = { apply(null) },
                        enabled = enabled,
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                    ) {
                        Text("清除", color = scheme.primary)
                    }
                }
            }
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // One chip appears per Preset value. Each chip computes its ISO time at tap time, not
            // at composition.
            MobileTodoGentleReminderRules.Preset.values().forEach { preset ->
                Surface(
                    onClick = {
                        apply(
                            MobileTodoGentleReminderRules.computePresetIso(preset),
                        )
                    },
                    enabled = enabled,
                    shape = RoundedCornerShape(999.dp),
                    color = scheme.onSurface.copy(alpha = 0.06f),
                ) {
                    Text(
                        preset.label,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        color = scheme.onSurface,
                        fontSize = miniSp(24),
                    )
                }
            }
            // The custom chip opens the chained date and time dialogs seeded from the current
            // reminder.
            Surface(
                onClick = { pickDateTime() },
                enabled = enabled,
                shape = RoundedCornerShape(999.dp),
                color = scheme.primary.copy(alpha = 0.1f),
            ) {
                Text(
                    "自定义日期时间",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    color = scheme.primary,
                    fontSize = miniSp(24),
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
