/*
 * 编辑记录页：内容、评分（再点同一颗星清除）、开始/结束时间、标签（搜索、显示全部、勾选、确认、移除）、
 * 解除关联待办、图片（最多 9 张，上传后可移除）、保存与确认删除。由时间轴、日历、计划等处按记录 id 打开。
 */
package com.almevio.android.ui.recordedit

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.ui.theme.primary
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Everything being edited lives in RecordEditViewModel's uiState. This function reads it, forwards
 * edits through action helpers, and keeps four local flags: the tag dialog, the two time pickers
 * and the delete confirm. Loading is driven by recordId, saving and deleting go through the model,
 * and the caller learns of success through onSaved once saveSuccess turns true.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecordEditScreen(
    recordId: Int,
    onSaved: () -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Keyed by record id, so each record gets its own instance in the same store owner and never
    // reads another record's state.
    val viewModel: RecordEditViewModel = viewModel(
        key = "record-edit-$recordId",
        factory = RecordEditViewModelFactory(context)
    )
    val state = viewModel.uiState.collectAsState()
    val uiState = state.value
    val userTags = viewModel.userTags.collectAsState().value
    val showTagDialog = remember { mutableStateOf(false) }
    val showStartTimePicker = remember { mutableStateOf(false) }
    val showEndTimePicker = remember { mutableStateOf(false) }
    val deleting = remember { mutableStateOf(false) }

    // Runs again only when recordId changes, calling loadRecord before loadUserTags.
    LaunchedEffect(recordId) {
        viewModel.loadRecord(recordId)
        viewModel.loadUserTags()
    }
    DisposableEffect(viewModel) {
        // Leaving composition hands the model to RecordEditDisposeHandle and calls its dispose.
        onDispose { RecordEditDisposeHandle(viewModel).dispose() }
    }
    // Keyed on the flag, so onSaved fires when it changes to true, not on every recomposition.
    LaunchedEffect(uiState.saveSuccess) {
        if (uiState.saveSuccess) onSaved()
    }
    // The error is not cleared here, so it also stays as red text under the form. The same error
    // text twice in a row toasts only once.
    LaunchedEffect(uiState.error) {
        uiState.error?.let {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
        }
    }
    // Unlike errors, messages are cleared after the toast, so an identical later message changes
    // the key again and shows.
    LaunchedEffect(uiState.message) {
        uiState.message?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearMessage()
        }
    }

    // The system picker caps one pick at 9 items. Whatever list comes back goes to uploadImages,
    // including the empty list a cancel returns.
    val multiplePhotoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems = 9)
    ) { uris -> viewModel.uploadImages(uris) }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("编辑记录") },
                    navigationIcon = {
                        IconButton(onClick = onDismiss) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                        }
                    },
                    actions = {
                        IconButton(onClick = { deleting.value = true }, enabled = !uiState.isSubmitting) {
                            Icon(Icons.Default.Delete, contentDescription = "删除记录")
                        }
                        Button(
                            onClick = SaveRecordAction(viewModel),
                            enabled = !uiState.isSubmitting && !uiState.isUploadingImages && !uiState.isLoading,
                            colors = ButtonDefaults.buttonColors(containerColor = primary)
                        ) {
                            // SubmitButtonContent returns a composable that is invoked at once,
                            // with the label chosen by isSubmitting.
                            SubmitButtonContent(uiState.isSubmitting)()
                        }
                    }
                )
            }
        ) { padding ->
            if (uiState.isLoading) {
                // While loading, only a spinner shows, and the return skips the whole form.
                Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = primary)
                }
                return@Scaffold
            }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // When displayContent is not null, it is shown in place of editedContent. Typing
                // goes to UpdateContentAction either way.
                OutlinedTextField(
                    value = uiState.displayContent ?: uiState.editedContent,
                    onValueChange = UpdateContentAction(viewModel),
                    label = { Text("做了什么") },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp)
                )

                // 评分
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("评分", modifier = Modifier.padding(end = 8.dp))
                    // Stars up to the current rating are highlighted: with a rating of 3, stars 1
                    // to 3 take the highlight and stars 4 and 5 the outline colour.
                    // StarRatingAction is given the current rating as well as the tapped star.
                    for (star in 1..5) {
                        IconButton(onClick = StarRatingAction(UpdateRatingAction(viewModel), uiState.editedRating, star)) {
                            Icon(
                                Icons.Default.Star,
                                contentDescription = "$star 星",
                                tint = if (star <= uiState.editedRating) Color(0xFFFFB400) else MaterialTheme.colorScheme.outline
                            )
                        }
                    }
                }

                // 时间
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedButton(onClick = ShowStartTimePickerAction(showStartTimePicker), modifier = Modifier.weight(1f)) {
                        // timeLabel turns the stored ISO string into a short label, or a
                        // placeholder when the string is empty or unreadable.
                        Text("开始 " + timeLabel(uiState.editedStartTime))
                    }
                    OutlinedButton(onClick = ShowEndTimePickerAction(showEndTimePicker), modifier = Modifier.weight(1f)) {
                        Text("结束 " + timeLabel(uiState.editedEndTime))
                    }
                }

                // 标签
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("标签", modifier = Modifier.weight(1f))
                        TextButton(onClick = ShowTagDialogAction(showTagDialog)) { Text("选择标签") }
                    }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Removal goes by position, not by text, so the chip tapped is the one
                        // removed even if two tags read alike.
                        uiState.editedTags.forEachIndexed { index, tag ->
                            InputChip(
                                selected = true,
                                onClick = {},
                                label = { Text(tag) },
                                trailingIcon = {
                                    IconButton(onClick = { RemoveTagAction(viewModel::removeTag, index)() }, modifier = Modifier.size(18.dp)) {
                                        Icon(Icons.Default.Close, contentDescription = "移除标签 $tag")
                                    }
                                }
                            )
                        }
                    }
                }

                // 关联待办
                if (uiState.editedTodoId != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("关联待办：${uiState.editedTodoTitle.ifEmpty { "已关联" }}", modifier = Modifier.weight(1f))
                        TextButton(onClick = ClearTodoIdAction(viewModel)) { Text("取消关联") }
                    }
                }

                // 图片
                Column {
                    // The counter and the add button both use 9 as the ceiling, matching the
                    // picker's maxItems.
                    Text("图片 (${uiState.editedImages.size}/9)")
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        uiState.editedImages.forEachIndexed { index, path ->
                            Box(modifier = Modifier.size(80.dp)) {
                                AsyncImage(model = path, contentDescription = "图片", modifier = Modifier.fillMaxSize())
                                IconButton(
                                    onClick = { RemoveImageAction(RemoveImageRequestAction(viewModel), index)() },
                                    modifier = Modifier.align(Alignment.TopEnd).size(24.dp)
                                ) {
                                    Icon(Icons.Default.Close, contentDescription = "移除图片", tint = Color.White)
                                }
                            }
                        }
                    }
                    // At 9 images the add button disappears. While an upload runs, it stays
                    // visible but is disabled.
                    if (uiState.editedImages.size < 9) {
                        TextButton(
                            onClick = PickImagesAction(multiplePhotoPickerLauncher),
                            enabled = !uiState.isUploadingImages
                        ) {
                            ImagesSectionUploadingContent(uiState.isUploadingImages)()
                        }
                    }
                }

                uiState.error?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                }
            }
        }
    }

    if (showTagDialog.value) {
        // User tags come first, then any current tag missing from them, with duplicates dropped. A
        // tag on the record that is unknown to the user list can therefore still be unticked.
        TagSelectorDialog(
            allTags = (userTags + uiState.editedTags).distinct(),
            selectedTags = uiState.editedTags,
            onDismiss = { showTagDialog.value = false },
            onConfirm = { tags ->
                viewModel.setTags(tags)
                showTagDialog.value = false
            }
        )
    }
    if (showStartTimePicker.value) {
        // The new start keeps the current start's date and takes only the picked hour and minute.
        SingleTimePickerDialog(
            title = "开始时间",
            initial = uiState.editedStartTime,
            onDismiss = { showStartTimePicker.value = false },
            onTimeConfirmed = { hour, minute ->
                viewModel.updateStartTime(withTime(uiState.editedStartTime, hour, minute))
                showStartTimePicker.value = false
            }
        )
    }
    if (showEndTimePicker.value) {
        // An empty end time borrows the start time's date, so picking 18:30 with no end yet yields
        // 18:30 on the start's day.
        SingleTimePickerDialog(
            title = "结束时间",
            initial = uiState.editedEndTime,
            onDismiss = { showEndTimePicker.value = false },
            onTimeConfirmed = { hour, minute ->
                viewModel.updateEndTime(withTime(uiState.editedEndTime.ifEmpty { uiState.editedStartTime }, hour, minute))
                showEndTimePicker.value = false
            }
        )
    }
    if (deleting.value) {
        // An outside tap and 取消 both close the dialog through CloseDeleteDialogAction. 删除 hands
        // the model and the flag to DeleteRecordAction.
        AlertDialog(
            onDismissRequest = { CloseDeleteDialogAction(deleting)() },
            title = { Text("删除记录") },
            text = { Text("确定要删除这条记录吗？此操作无法撤销。") },
            confirmButton = {
                TextButton(onClick = { DeleteRecordAction(viewModel, deleting)() }) {
                    Text("删除", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { CloseDeleteDialogAction(deleting)() }) { Text("取消") } }
        )
    }
}

/** 标签选择：搜索、显示全部、勾选、确认 */
@Composable
private fun TagSelectorDialog(
    allTags: List<String>,
    selectedTags: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (List<String>) -> Unit
) {
    // A working copy of the selection, seeded from selectedTags. The dialog leaves composition
    // when closed, so each opening starts from the record's current tags, and nothing reaches the
    // caller until confirm.
    val internalSelectedTags = remember { mutableStateOf(selectedTags) }
    val searchTerm = remember { mutableStateOf("") }
    val showAllTags = remember { mutableStateOf(false) }
    // A blank search keeps every tag. Otherwise a tag stays when it contains the term, ignoring
    // case.
    val filtered = allTags.filter { searchTerm.value.isBlank() || it.contains(searchTerm.value, ignoreCase = true) }
    // Without a search and unexpanded, only the first 12 tags show. With 20 tags that means 12
    // chips plus the 显示全部 button, whereas a search matching 15 tags shows all 15.
    val shown = if (showAllTags.value || searchTerm.value.isNotBlank()) filtered else filtered.take(12)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("选择标签") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = searchTerm.value,
                    onValueChange = SearchTermChange(searchTerm),
                    placeholder = { Text("搜索标签") },
                    singleLine = true
                )
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    shown.forEach { tag ->
                        FilterChip(
                            selected = tag in internalSelectedTags.value,
                            onClick = ToggleTagAction(tag, internalSelectedTags),
                            label = { Text(tag) }
                        )
                    }
                }
                // The toggle appears only when more than 12 tags pass the filter and the search is
                // blank, since any search already shows every match.
                if (filtered.size > 12 && searchTerm.value.isBlank()) {
                    TextButton(onClick = ShowAllTagsToggle(showAllTags)) {
                        Text(if (showAllTags.value) "收起" else "显示全部")
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = ConfirmTagSelectionAction(onConfirm, internalSelectedTags)) {
                // Reads the working selection, so the label follows the chips as they are ticked.
                TagSelectorConfirmLabel(internalSelectedTags)()
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/** 单个时间（时:分）选择 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SingleTimePickerDialog(
    title: String,
    initial: String,
    onDismiss: () -> Unit,
    onTimeConfirmed: (Int, Int) -> Unit
) {
    // The picker starts at the stored time when it parses, and otherwise at the current time, in
    // the device time zone.
    val cal = Calendar.getInstance().apply { MobileOverview.timestamp(initial)?.let { timeInMillis = it } }
    // Opened in 24-hour mode, so the hour passed back runs from 0 to 23.
    val timePickerState = rememberTimePickerState(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), is24Hour = true)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { TimePicker(state = timePickerState) },
        confirmButton = { TextButton(onClick = ConfirmTimeAction(onTimeConfirmed, timePickerState)) { Text("确定") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/**
 * Formats as month-day hour:minute in the device locale and time zone. An empty or unreadable
 * value gives "--:--".
 */
private fun timeLabel(iso: String): String =
    MobileOverview.timestamp(iso)?.let { SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(it) } ?: "--:--"

/** 保留日期，只换时分；结果为带时区偏移的 ISO 时间 */
private fun withTime(iso: String, hour: Int, minute: Int): String {
    val cal = Calendar.getInstance()
    // When the input cannot be read, the date falls back to today, since the calendar still holds
    // the current time.
    MobileOverview.timestamp(iso)?.let { cal.timeInMillis = it }
    cal.set(Calendar.HOUR_OF_DAY, hour)
    cal.set(Calendar.MINUTE, minute)
    // Seconds and milliseconds are zeroed, so the stored time is exactly the picked minute.
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
    // Locale.US keeps the digits ASCII. XXX writes the offset as ±hh:mm, or Z at zero offset, so
    // 9:05 in a zone eight hours ahead becomes ...T09:05:00+08:00.
    return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(cal.time)
}
