/*
 * Shared parts of the todo create and edit sheets: the form card and action chip, a form row, the
 * title/description placeholders, the Eisenhower quadrant chips, status chips, note colour row and
 * the date picker helpers the sheets' pieces call.
 */
package com.almevio.android.ui.todo

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.TodoStatus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Note colours: key sent to the server, CSS colour, label. */
val NOTE_COLORS = listOf(
    Triple("yellow", "#FEF3C7", "黄色"), Triple("green", "#D1FAE5", "绿色"), Triple("red", "#FEE2E2", "红色"),
    Triple("blue", "#DBEAFE", "蓝色"), Triple("white", "#FFFFFF", "白色"), Triple("purple", "#EDE9FE", "紫色"),
    Triple("orange", "#FFEDD5", "橙色"), Triple("pink", "#FCE7F3", "粉色"),
)

/**
 * Returns the display label for a server key, falling back to the key itself when it is not in
 * NOTE_COLORS.
 */
fun noteColorLabel(key: String): String = NOTE_COLORS.firstOrNull { it.first == key }?.third ?: key

@Composable
fun EditFormCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Surface(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) {
        Column(Modifier.padding(14.dp), content = content)
    }
}

/**
 * The border appears when the chip is selected or its section is expanded. The tinted fill and
 * brand-coloured text appear only when selected.
 */
@Composable
fun EditActionChip(
    label: String,
    selected: Boolean,
    brandColor: Color,
    expanded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.border(1.dp, if (selected || expanded) brandColor else Color.Transparent, RoundedCornerShape(10.dp))
            .clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick),
        color = if (selected) brandColor.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surfaceVariant,
        shape = RoundedCornerShape(10.dp)
    ) {
        Text(label, color = if (selected) brandColor else MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp))
    }
}

/**
 * The whole row is one click target. isDivider only switches the vertical padding between 12dp and
 * 8dp.
 */
@Composable
fun FormRow(label: String, isDivider: Boolean, onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = if (isDivider) 12.dp else 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, fontSize = 14.sp, modifier = Modifier.weight(1f))
        content()
    }
}

/**
 * The placeholder sits in the same Box beneath the field and is drawn only while the text is
 * empty, so it vanishes on the first keystroke.
 */
@Composable
fun TitleDecoration(titleState: MutableState<String>, innerTextField: @Composable () -> Unit) {
    Box {
        if (titleState.value.isEmpty()) Text("准备做什么？", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 17.sp)
        innerTextField()
    }
}

@Composable
fun DescriptionDecoration(descriptionState: MutableState<String>, innerTextField: @Composable () -> Unit) {
    Box {
        if (descriptionState.value.isEmpty()) Text("添加描述", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
        innerTextField()
    }
}

/**
 * Wraps the state in a lambda that takes the inner text field, the shape a text field's decoration
 * slot expects.
 */
fun TitleFieldDecorator(title: MutableState<String>): @Composable (@Composable () -> Unit) -> Unit =
    { inner -> TitleDecoration(title, inner) }

fun DescriptionFieldDecorator(description: MutableState<String>): @Composable (@Composable () -> Unit) -> Unit =
    { inner -> DescriptionDecoration(description, inner) }

/** The four quadrants as (isImportant, priority): 1 urgent; important-not-urgent is 3, neither 2. */
@Composable
fun EisenhowerQuadrantChips(priority: Int?, isImportant: Boolean?, onChange: (Int?, Boolean?) -> Unit) {
    // A chip is selected only when both isImportant and priority match its pair. For example,
    // priority 3 with isImportant false matches no chip, so none shows as selected.
    val quadrants = listOf(
        Triple("重要紧急", true, 1), Triple("重要不紧急", true, 3),
        Triple("紧急不重要", false, 1), Triple("不重要不紧急", false, 2),
    )
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        quadrants.forEach { (label, important, p) ->
            val selected = isImportant == important && priority == p
            // Tapping the selected chip clears both values to null; tapping any other chip sets
            // its pair.
            FilterChip(selected = selected, onClick = {
                if (selected) onChange(null, null) else onChange(p, important)
            }, label = { Text(label) })
        }
    }
}

@Composable
fun TodoStatusChips(status: String, onChange: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TodoStatus.entries.forEach { s ->
            FilterChip(selected = status == s.value, onClick = { onChange(s.value) }, label = { Text(s.displayName) })
        }
    }
}

@Composable
fun NoteColorRow(currentNoteColor: String?, onPick: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The CSS hex strings are parsed by android.graphics.Color. The chip matching
        // currentNoteColor gets a 2dp primary border and a check mark, and a null current colour
        // leaves all chips at a 1dp grey border.
        NOTE_COLORS.forEach { (key, css, label) ->
            Box(
                Modifier.size(30.dp).clip(CircleShape).background(Color(android.graphics.Color.parseColor(css)))
                    .border(if (currentNoteColor == key) 2.dp else 1.dp, if (currentNoteColor == key) MaterialTheme.colorScheme.primary else Color.LightGray, CircleShape)
                    .clickable { onPick(key) }
            ) { Text(if (currentNoteColor == key) "✓" else "", Modifier.align(Alignment.Center), fontSize = 12.sp) }
        }
    }
}

/** Picks a day with the platform date picker into taskDate (yyyy-MM-dd) and closes the section. */
fun openDatePicker(context: Context, taskDateState: MutableState<String>, expandedSectionState: MutableState<String?>) {
    // The picker opens on today unless the current taskDate parses.
    val cal = Calendar.getInstance()
    // SimpleDateFormat is lenient by default, so out-of-range fields roll over rather than fail.
    // Text that does not parse at all yields null and leaves today in place.
    runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(taskDateState.value) }.getOrNull()?.let { cal.time = it }
    DatePickerDialog(context, { _, y, m, d ->
        taskDateState.value = String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d)
        // Clearing the expanded section closes it only after a date is picked; cancelling the
        // dialog leaves it open.
        expandedSectionState.value = null
    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
}

/** "2026-03-05" → "3月5日". */
fun formatDateLabel(date: String): String =
    runCatching { SimpleDateFormat("M月d日", Locale.CHINA).format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)!!) }.getOrDefault(date)
