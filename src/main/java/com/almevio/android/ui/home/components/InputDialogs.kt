/*
 * 记录面板的弹窗：时间段、标签选择、关联待办、评分。
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.Todo
import java.util.Calendar

/** 时间段：开始/结束时分与时长预设，确认后回传 "HH:mm-HH:mm" */
@Composable
internal fun TimeRangeDialog(onDismiss: () -> Unit, onTimeSelected: (String) -> Unit) {
    // now is captured once, and start and end both begin at that same minute. isValidTime is
    // therefore false on open, and confirm stays disabled until a value or a preset changes.
    val now = remember { Calendar.getInstance() }
    val startHour = remember { mutableStateOf(now.get(Calendar.HOUR_OF_DAY)) }
    val startMinute = remember { mutableStateOf(now.get(Calendar.MINUTE)) }
    val endHour = remember { mutableStateOf(now.get(Calendar.HOUR_OF_DAY)) }
    val endMinute = remember { mutableStateOf(now.get(Calendar.MINUTE)) }
    // Compares minutes since midnight. 09:30-10:15 gives 570 against 615 and is valid. 23:00-01:00
    // gives 1380 against 60 and is rejected, so a range cannot cross midnight; equal times are
    // rejected too.
    val isValidTime = endHour.value * 60 + endMinute.value > startHour.value * 60 + startMinute.value
    // The confirm button runs ConfirmTimeRangeAction with the validity flag and the four states.
    // It then calls onDismiss only when the range is valid, so the dialog closes itself after a
    // valid confirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("选择时间段") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("开始 ")
                    // Each field's handler receives the raw typed string together with the state
                    // it belongs to.
                    NumberField(startHour.value, StartHourInput(startHour), "开始小时")
                    Text(":")
                    NumberField(startMinute.value, StartMinuteInput(startMinute), "开始分钟")
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("结束 ")
                    NumberField(endHour.value, EndHourInput(endHour), "结束小时")
                    Text(":")
                    NumberField(endMinute.value, EndMinuteInput(endMinute), "结束分钟")
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each preset chip passes its label text and all four time states to
                    // TimePickerDialogSetup.
                    listOf("15分钟", "30分钟", "1小时", "2小时").forEach { preset ->
                        AssistChip(
                            onClick = TimePickerDialogSetup(preset, startHour, startMinute, endHour, endMinute),
                            label = { Text(preset, fontSize = 11.sp) }
                        )
                    }
                }
                // Shown whenever the range is invalid, including on first open when both times are
                // equal.
                if (!isValidTime) Text("结束时间需晚于开始时间", fontSize = 12.sp)
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    ConfirmTimeRangeAction(isValidTime, onTimeSelected, startHour, startMinute, endHour, endMinute)()
                    if (isValidTime) onDismiss()
                },
                enabled = isValidTime
            ) { Text("确定") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/**
 * Renders the value zero-padded, so 5 shows as '05'. The text is rebuilt from the Int on every
 * recomposition, so typed input persists only as far as onChange turns it into a new state value.
 */
@Composable
private fun NumberField(value: Int, onChange: (String) -> Unit, label: String) {
    OutlinedTextField(
        value = "%02d".format(value),
        onValueChange = onChange,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        label = { Text(label, fontSize = 10.sp) },
        modifier = Modifier.width(84.dp)
    )
}

/** 标签选择：搜索、勾选、确认 */
@Composable
internal fun TagSelectorDialog(
    availableTags: List<String>,
    selectedTags: Set<String>,
    onDismiss: () -> Unit,
    onTagsSelected: (Set<String>) -> Unit
) {
    // Working copy of the selection, seeded once. Cancel calls only onDismiss and never passes
    // this set out.
    val tempSelectedTags = remember { mutableStateOf(selectedTags) }
    val searchText = remember { mutableStateOf("") }
    // Includes the working selection, so tags created in this dialog appear as chips. distinct
    // keeps the first occurrence, so available tags keep their order at the front.
    val allTags = (availableTags + selectedTags + tempSelectedTags.value).distinct()
    // A blank search shows every tag; otherwise matching is a case-insensitive substring test, so
    // 'WO' matches 'work'.
    val filtered = allTags.filter { searchText.value.isBlank() || it.contains(searchText.value, ignoreCase = true) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("选择标签") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = searchText.value,
                    onValueChange = TagSelectorSearchAction(searchText),
                    placeholder = { Text("搜索或新建标签") },
                    singleLine = true
                )
                val newTag = searchText.value.trim()
                // The existence check is exact and case-sensitive, unlike the filter, so with
                // 'work' present, typing 'Work' still offers creation. Creating adds the tag to
                // the working set and clears the search, which brings it into the chip list.
                if (newTag.isNotEmpty() && newTag !in allTags) {
                    TextButton(onClick = {
                        tempSelectedTags.value = tempSelectedTags.value + newTag
                        searchText.value = ""
                    }) { Text("＋ 新建标签 #$newTag") }
                }
                FlowRow(
                    modifier = Modifier.heightIn(max = 300.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Tapping a chip toggles the tag in the working set. Because it is a Set,
                    // adding a tag that is already there changes nothing.
                    filtered.forEach { tag ->
                        FilterChip(
                            selected = tag in tempSelectedTags.value,
                            onClick = {
                                tempSelectedTags.value =
                                    if (tag in tempSelectedTags.value) tempSelectedTags.value - tag else tempSelectedTags.value + tag
                            },
                            label = { Text(tag) }
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = ConfirmTagSelectionAction(onTagsSelected, tempSelectedTags)) { Text("确定") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/** 关联待办：搜索、选择或取消关联 */
@Composable
internal fun TodoSelectorDialog(
    userTodos: List<Todo>,
    selectedTodoId: Int?,
    onDismiss: () -> Unit,
    onTodoSelected: (Int?) -> Unit
) {
    // The search text is the only local state. The check mark comes from selectedTodoId.
    val searchText = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("关联待办") },
        text = {
            Column {
                OutlinedTextField(
                    value = searchText.value,
                    onValueChange = TodoSelectorSearchChange(searchText),
                    placeholder = { Text("搜索待办") },
                    singleLine = true
                )
                LazyColumn(modifier = Modifier.heightIn(max = 300.dp)) {
                    items(userTodos.filter { it.id != null && it.title.contains(searchText.value, ignoreCase = true) }) { todo ->
                        Text(
                            text = (if (todo.id == selectedTodoId) "✓ " else "") + todo.title,
                            modifier = Modifier.fillMaxWidth().clickable { onTodoSelected(todo.id) }.padding(vertical = 10.dp)
                        )
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = TodoSelectorClear(onTodoSelected)) { Text("不关联") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/** 评分：1–5 星，再点同一颗星清除 */
@Composable
internal fun RatingPickerDialog(rating: Int, onDismiss: () -> Unit, onRatingSelected: (Int) -> Unit) {
    // Working rating, seeded once from rating. It leaves only through the confirm handler, while
    // cancel calls onDismiss.
    val tempRating = remember { mutableStateOf(rating) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("评分") },
        text = {
            Row {
                // Five buttons, each bound to its star number and the shared working rating, which
                // also drives how each star is drawn.
                for (star in 1..5) {
                    IconButton(onClick = RatingStarToggle(star, tempRating)) {
                        RatingStarContent(star, tempRating)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = RatingPickerConfirm(onRatingSelected, tempRating)) { Text("确定") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}
