/*
 * Edits a schedule draft through a free-text range field, start and end clock pickers,
 * quick-duration buttons and an optional cross-day date-and-time picker. The caller owns the
 * draft: every edit builds a new draft with a commit helper and passes it to onChange, while the
 * editor keeps only an error message and the advanced toggle. All edits run through perform, which
 * turns any thrown exception into the message shown under the buttons. A LaunchedEffect re-anchors
 * an existing native interval whenever the selected day changes.
 */
package com.almevio.android.ui.workspace

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import java.util.Calendar

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MobileScheduleEditor(
    draft: MobileScheduleDraft,
    day: String,
    onChange: (MobileScheduleDraft) -> Unit,
    onDay: (String) -> Unit,
    saving: Boolean = false,
    compact: Boolean = false,
) {
    // error holds the last failure message and advanced shows the cross-day section; both persist
    // across recompositions and are independent of the draft.
    val context = LocalContext.current; val error = remember { mutableStateOf<String?>(null) }; val advanced = remember { mutableStateOf(false) }
    // Because the commit helper runs as onChange's argument, a throwing helper means onChange is
    // never called and the draft stays as it was; success clears any earlier error.
    fun perform(action: () -> Unit) { try { action(); error.value = null } catch (e: Exception) { error.value = e.message ?: "时间无效，请重新选择" } }
    // Converts a typed-only range into native start/end values so the pickers have a base.
    fun seed(): MobileScheduleDraft {
        // No conversion is needed when native values already exist or there is no typed text.
        if (draft.hasNativeInterval || draft.text.isBlank()) return draft
        // An empty day falls back to today's date before the text is turned into a start/end
        // payload.
        val payload = MobileScheduleRules.payload(draft, day.ifEmpty { MobileWorkspaceRules.today() })
        return MobileScheduleRules.read(payload.start, payload.end, payload.scheduled)
    }
    fun clockPicker(end: Boolean) {
        val millis = if (end) draft.nativeEnd else draft.nativeStart
        // For the end picker, a typed range with no end uses its start instead; unparsable text
        // gives an empty fallback.
        val fallback = runCatching { MobileScheduleRules.parse(draft.text).let { if (end) it.second.ifBlank { it.first } else it.first } }.getOrDefault("")
        // Native millis win, then the typed clock, then a fixed default of 09:00 for start or
        // 10:00 for end.
        val value = millis?.let(MobileScheduleRules::clock) ?: fallback.ifBlank { if (end) "10:00" else "09:00" }
        // Expects an "H:MM" value; "09:30" becomes hour 9 and minute 30 for the dialog.
        val parts = value.split(':').map(String::toInt)
        TimePickerDialog(context, { _, h, m -> perform { onChange(commitClock(h, m, day, draft, end, onDay)) } }, parts[0], parts[1], true).show()
    }
    // Keyed on day, so picking another day moves an existing native interval onto that date.
    LaunchedEffect(day) { if (draft.hasNativeInterval && day.isNotBlank()) perform { onChange(commitInterval(draft, date = day)) } }
    val boxColor = if (compact) MaterialTheme.colorScheme.onSurface.copy(0.045f) else MaterialTheme.colorScheme.surfaceVariant
    // Typed clocks from the text, or two empty strings when parsing fails; used only where a
    // native value is missing.
    val spacing = if (compact) 4.dp else miniDp(14); val clock = runCatching { MobileScheduleRules.parse(draft.text) }.getOrDefault("" to "")
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(spacing)) {
        if (!compact) Text("时间或时间段", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = miniSp(24))
        Surface(shape = RoundedCornerShape(miniDp(22)), color = boxColor) {
            // Each keystroke goes through commitRaw; if it throws, the field keeps its previous
            // text and the error is shown.
            BasicTextField(draft.text, { value -> perform { onChange(commitRaw(raw = value, typed = draft)) } }, Modifier.fillMaxWidth().heightIn(min = if (compact) 44.dp else 0.dp).padding(horizontal = miniDp(20), vertical = if (compact) 8.dp else miniDp(20)).testTag("schedule-range"), enabled = !saving, textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = miniSp(27)), singleLine = true, decorationBox = { innerTextField ->
                Box { if (draft.text.isBlank()) Text("全天", color = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.56f)); innerTextField() }
            })
        }
        Row(horizontalArrangement = Arrangement.spacedBy(miniDp(14)), verticalAlignment = Alignment.Top) {
            // false renders the start box first, then true renders the end box.
            listOf(false, true).forEach { isEnd ->
                Surface(onClick = { clockPicker(isEnd) }, modifier = Modifier.weight(1f), enabled = !saving, shape = RoundedCornerShape(miniDp(22)), color = boxColor) {
                    Row(Modifier.padding(miniDp(18)), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        val label = if (isEnd) "结束" else "开始"
                        // Native values take priority over the clocks parsed from the typed text.
                        val value = if (isEnd) draft.nativeEnd?.let(MobileScheduleRules::clock) ?: clock.second else draft.nativeStart?.let(MobileScheduleRules::clock) ?: clock.first
                        Text("$label ${value.ifBlank { "不设" }}", Modifier.weight(1f), fontSize = miniSp(25)); Text("选择", color = MaterialTheme.colorScheme.primary, fontSize = miniSp(23))
                    }
                }
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton({ perform { onChange(commitSuggestion(day = day, typed = draft, current = draft)) } }, enabled = !saving) { Text("从现在") }
            listOf(15, 30, 60).forEach { minutes -> TextButton({ perform { onChange(commitAmount(day = day, minutes = minutes, typed = draft, current = draft)) } }, enabled = !saving) { Text("$minutes 分钟", fontSize = miniSp(24)) } }
            // Clearing bypasses perform: it resets to an empty draft and clears the error
            // directly.
            TextButton({ onChange(MobileScheduleDraft()); error.value = null }, enabled = !saving) { Text("清空") }
        }
        // Shows the error in the error colour, otherwise the usage hint.
        Text(error.value ?: "支持当天时段；移动开始时间会保留原时长。", Modifier.testTag("schedule-error"), color = if (error.value != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant, fontSize = miniSp(23))
        TextButton({ advanced.value = !advanced.value }, enabled = !saving) { Text("跨天或清除时间") }
        if (advanced.value) {
            fun pick(end: Boolean) {
                perform {
                    val seeded = seed()
                    // Start comes from the seeded draft, else the day plus the typed start clock,
                    // else the current time.
                    val start = seeded.nativeStart ?: MobileScheduleRules.date(day.ifBlank { MobileWorkspaceRules.today() }, (MobileScheduleRules.parse(draft.text).first.ifBlank { MobileScheduleRules.clock(System.currentTimeMillis()).orEmpty() }))
                    // Without a native end, the end picker opens one hour (3,600,000 ms) after
                    // start, e.g. 09:00 opens at 10:00.
                    val initialMillis = if (end) seeded.nativeEnd ?: (start + 60 * 60 * 1000L) else start
                    val initial = Calendar.getInstance().apply { timeInMillis = initialMillis }
                    DatePickerDialog(context, { _, y, m, d ->
                        initial.set(y, m, d)
                        // The date dialog writes into initial, then the time dialog sets hour and
                        // minute and zeroes seconds and milliseconds. The result is committed
                        // against the seeded draft, not the raw one.
                        TimePickerDialog(context, { _, h, mi -> perform { onChange(seeded.commitPicked(initial.apply { set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, mi); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis, end, start, day, onDay)) } }, initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), true).show()
                    }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH)).show()
                }
            }
            // Each label shows the native value's day and clock, or a prompt when it is unset.
            TextButton({ pick(false) }, enabled = !saving) { Text("开始时间：${draft.nativeStart?.let { "${MobileScheduleRules.day(it)} ${MobileScheduleRules.clock(it)}" } ?: "选择"}") }
            TextButton({ pick(true) }, enabled = !saving) { Text("结束时间：${draft.nativeEnd?.let { "${MobileScheduleRules.day(it)} ${MobileScheduleRules.clock(it)}" } ?: "选择"}") }
        }
    }
}

// The editor's commit helpers: each builds the next draft from one edit, or throws with the message
// the editor shows.

/** Typed text: a text-only draft. */
private fun commitRaw(raw: String, typed: MobileScheduleDraft): MobileScheduleDraft = typed.type(raw)

/** 从现在: starts now, keeping a typed range's length. */
private fun commitSuggestion(day: String, typed: MobileScheduleDraft, current: MobileScheduleDraft): MobileScheduleDraft {
    val now = MobileScheduleRules.clock(System.currentTimeMillis())
    return if (typed.text.contains('-')) MobileScheduleRules.moveStart(current, now) else MobileScheduleDraft(now)
}

/** A quick length (15/30/60 minutes) from the draft's start, or from now. */
private fun commitAmount(day: String, minutes: Int, typed: MobileScheduleDraft, current: MobileScheduleDraft): MobileScheduleDraft =
    MobileScheduleRules.duration(current, minutes)

/** A clock picked for the start (the range keeps its length) or for the end. */
private fun commitClock(h: Int, m: Int, day: String, draft: MobileScheduleDraft, end: Boolean, onDay: (String) -> Unit): MobileScheduleDraft {
    val clock = MobileScheduleRules.format(h * 60 + m)
    if (day.isBlank()) onDay(MobileWorkspaceRules.today())
    val (start, _) = runCatching { MobileScheduleRules.parse(draft.text) }.getOrDefault("" to "")
    if (!end) return if (draft.text.isBlank()) MobileScheduleDraft(clock) else MobileScheduleRules.moveStart(draft, clock)
    if (start.isBlank()) error("请先选择开始时间")
    if (MobileScheduleRules.minutes(clock) <= MobileScheduleRules.minutes(start)) error("结束时间要晚于开始时间")
    return MobileScheduleDraft("$start-$clock")
}

/** The native interval moved onto [date], keeping its clocks and length. */
private fun commitInterval(draft: MobileScheduleDraft, date: String): MobileScheduleDraft {
    val start = MobileScheduleRules.date(date, MobileScheduleRules.clock(draft.nativeStart!!))
    val end = start + (draft.nativeEnd!! - draft.nativeStart)
    return MobileScheduleDraft("${MobileScheduleRules.clock(start)}-${MobileScheduleRules.clock(end)}", start, end)
}

/** A date and time picked for the start (the length kept, the day followed) or for the end. */
private fun MobileScheduleDraft.commitPicked(at: Long, end: Boolean, start: Long, day: String, onDay: (String) -> Unit): MobileScheduleDraft {
    if (!end) return MobileScheduleRules.nativeStart(this, at).also { onDay(MobileScheduleRules.day(at)) }
    if (at <= start) error("结束时间要晚于开始时间")
    return MobileScheduleDraft("${MobileScheduleRules.clock(start)}-${MobileScheduleRules.clock(at)}", start, at)
}
