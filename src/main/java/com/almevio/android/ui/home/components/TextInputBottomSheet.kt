/*
 * 新建文本记录面板（首页 FAB）：持有输入、标签、时间段、待办、评分、图片等状态，
 * 内容交给 TextInputBottomSheetContent，并挂上各选择弹窗与图片选择器。
 */
package com.almevio.android.ui.home.components

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.TextFieldValue
import com.almevio.android.data.model.QuickButton
import com.almevio.android.data.model.Todo

/**
 * Hosts the new-record sheet. It owns all draft state, including the selected image URIs filled by
 * a multi-image picker. TextInputBottomSheetContent renders the sheet, and RecordInputDialogs
 * renders the pickers from the same state. The draft lives only as long as this composable stays
 * in composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TextInputBottomSheet(
    bottomSheetState: SheetState,
    onDismiss: () -> Unit,
    onSave: (String, List<String>, List<Uri>, Int, Int) -> Unit,
    availableTags: List<String>,
    tagColors: Map<String, String>,
    userTodos: List<Todo>,
    saving: Boolean = false,
    quickButtons: List<QuickButton> = emptyList(),
    saveError: String? = null
) {
    val context = LocalContext.current
    // The draft begins empty, and nothing here clears it after a save.
    val inputTextValue = remember { mutableStateOf(TextFieldValue("")) }
    val showTagSuggestions = remember { mutableStateOf(false) }
    val currentHashtagSearch = remember { mutableStateOf("") }
    val hashtagStartIndex = remember { mutableStateOf(-1) }
    val selectedTags = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Marks which prefix of the input the last inserted time range occupies, so applyTimeRange can
    // replace it.
    val lastTimeRange = remember { mutableStateOf<IntRange?>(null) }
    val rating = remember { mutableStateOf(0) }
    val selectedTodoId = remember { mutableStateOf<Int?>(null) }
    val selectedImages = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val showTimePickerDialog = remember { mutableStateOf(false) }
    val showTagSelectorDialog = remember { mutableStateOf(false) }
    val showTodoSelectorDialog = remember { mutableStateOf(false) }
    val showRatingDialog = remember { mutableStateOf(false) }
    val photoOwner = remember { mutableStateOf("") }

    // An empty search keeps every tag. Otherwise a tag is kept when it contains the search text,
    // ignoring case.
    val filteredTagSuggestions = availableTags.filter {
        currentHashtagSearch.value.isEmpty() || it.contains(currentHashtagSearch.value, ignoreCase = true)
    }

    // 最多 9 张图片
    val imagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems = 9)
    ) { uris ->
        if (uris.isNotEmpty()) {
            // Room left under the nine-image total, never below zero. For example, with 7 already
            // chosen and 4 picked, remaining is 2. The toast is shown and only the first 2 new
            // URIs are added.
            val remaining = (9 - selectedImages.value.size).coerceAtLeast(0)
            if (uris.size > remaining) Toast.makeText(context, "最多只能上传9张图片", Toast.LENGTH_SHORT).show()
            selectedImages.value = selectedImages.value + uris.take(remaining)
        }
    }

    // Dismiss requests go through DismissUnlessSaving, which is given the current saving flag
    // together with onDismiss.
    ModalBottomSheet(
        onDismissRequest = DismissUnlessSaving(saving, onDismiss),
        sheetState = bottomSheetState
    ) {
        // TextInputBottomSheetContent returns a composable function, which the trailing () invokes
        // at once inside the sheet.
        TextInputBottomSheetContent(
            filteredTagSuggestions = filteredTagSuggestions,
            onDismiss = onDismiss,
            quickButtons = quickButtons,
            saveError = saveError,
            showTagSuggestions = showTagSuggestions,
            hashtagStartIndex = hashtagStartIndex,
            inputTextValue = inputTextValue,
            currentHashtagSearch = currentHashtagSearch,
            userTagColors = tagColors,
            saving = saving,
            selectedTags = selectedTags,
            lastTimeRange = lastTimeRange,
            rating = rating,
            selectedTodoId = selectedTodoId,
            userTodos = userTodos,
            selectedImages = selectedImages,
            onSave = onSave,
            showTimePickerDialog = showTimePickerDialog,
            showTagSelectorDialog = showTagSelectorDialog,
            showTodoSelectorDialog = showTodoSelectorDialog,
            showRatingDialog = showRatingDialog,
            imagePickerLauncher = imagePickerLauncher,
            context = context,
            photoOwner = photoOwner
        )()
    }

    // The same dialog set as the edit sheet, bound to this sheet's draft state.
    RecordInputDialogs(
        showTimePickerDialog, showTagSelectorDialog, showTodoSelectorDialog, showRatingDialog,
        inputTextValue, lastTimeRange, availableTags, selectedTags, userTodos, selectedTodoId, rating
    )
}

/** 新建与编辑面板共用的四个选择弹窗 */
@Composable
internal fun RecordInputDialogs(
    showTimePickerDialog: androidx.compose.runtime.MutableState<Boolean>,
    showTagSelectorDialog: androidx.compose.runtime.MutableState<Boolean>,
    showTodoSelectorDialog: androidx.compose.runtime.MutableState<Boolean>,
    showRatingDialog: androidx.compose.runtime.MutableState<Boolean>,
    inputTextValue: androidx.compose.runtime.MutableState<TextFieldValue>,
    lastTimeRange: androidx.compose.runtime.MutableState<IntRange?>,
    availableTags: List<String>,
    selectedTags: androidx.compose.runtime.MutableState<Set<String>>,
    userTodos: List<Todo>,
    selectedTodoId: androidx.compose.runtime.MutableState<Int?>,
    rating: androidx.compose.runtime.MutableState<Int>
) {
    // Each picked range goes through applyTimeRange and updates the input and lastTimeRange.
    // Unlike the other three dialogs, this flag is cleared only through onDismiss.
    if (showTimePickerDialog.value) {
        TimeRangeDialog(
            onDismiss = { showTimePickerDialog.value = false },
            onTimeSelected = { range -> applyTimeRange(inputTextValue, lastTimeRange, range) }
        )
    }
    // The chosen set replaces the previous selection entirely, then the dialog closes.
    if (showTagSelectorDialog.value) {
        TagSelectorDialog(
            availableTags = availableTags,
            selectedTags = selectedTags.value,
            onDismiss = { showTagSelectorDialog.value = false },
            onTagsSelected = { tags ->
                selectedTags.value = tags
                showTagSelectorDialog.value = false
            }
        )
    }
    if (showTodoSelectorDialog.value) {
        TodoSelectorDialog(
            userTodos = userTodos,
            selectedTodoId = selectedTodoId.value,
            onDismiss = { showTodoSelectorDialog.value = false },
            onTodoSelected = { id ->
                selectedTodoId.value = id
                showTodoSelectorDialog.value = false
            }
        )
    }
    // The chosen value overwrites the rating, then the dialog closes.
    if (showRatingDialog.value) {
        RatingPickerDialog(
            rating = rating.value,
            onDismiss = { showRatingDialog.value = false },
            onRatingSelected = { value ->
                rating.value = value
                showRatingDialog.value = false
            }
        )
    }
}
