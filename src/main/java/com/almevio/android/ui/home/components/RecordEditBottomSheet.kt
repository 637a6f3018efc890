/*
 * 编辑记录面板（首页长按记录 → 编辑）：以记录内容、标签、评分、待办初始化状态，
 * 内容交给 TextInputBottomSheetRecordEditContent，并挂上各选择弹窗。
 */
package com.almevio.android.ui.home.components

import android.net.Uri
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo

/**
 * Hosts the record editor in a modal sheet. It seeds editable state from the record, hands every
 * state holder to TextInputBottomSheetRecordEditContent, and composes the shared picker dialogs
 * next to the sheet. Image lists and their add and remove actions come from the caller and are
 * passed through unchanged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecordEditBottomSheet(
    bottomSheetState: SheetState,
    record: TimeRecord,
    availableTags: List<String>,
    tagColors: Map<String, String>,
    userTodos: List<Todo>,
    existingImagePaths: List<String>,
    newSelectedImages: List<Uri>,
    onDismiss: () -> Unit,
    onRemoveExistingImage: (String) -> Unit,
    onRemoveNewImage: (Uri) -> Unit,
    onAddImage: () -> Unit,
    onSave: (String, List<String>, Int, Int, String, String) -> Unit
) {
    val context = LocalContext.current
    // Keyed on record.id, so opening a different record seeds the field again. The cursor is
    // placed after the last character.
    val inputTextValue = remember(record.id) { mutableStateOf(TextFieldValue(record.content, TextRange(record.content.length))) }
    val selectedTags = remember(record.id) { mutableStateOf(record.tags.toSet()) }
    // A missing rating becomes 0.
    val rating = remember(record.id) { mutableStateOf(record.rating ?: 0) }
    val selectedTodoId = remember(record.id) { mutableStateOf(record.todoId) }
    // This is not keyed on the record and starts as null. The first time range picked is therefore
    // put in front of the whole existing content rather than replacing a prefix.
    val lastTimeRange = remember { mutableStateOf<IntRange?>(null) }
    val showTagSuggestions = remember { mutableStateOf(false) }
    val hashtagStartIndex = remember { mutableStateOf(-1) }
    val currentHashtagSearch = remember { mutableStateOf("") }
    val showTimePickerDialog = remember { mutableStateOf(false) }
    val showTagSelectorDialog = remember { mutableStateOf(false) }
    val showTodoSelectorDialog = remember { mutableStateOf(false) }
    val showRatingDialog = remember { mutableStateOf(false) }
    val editFocusRequester = remember { FocusRequester() }
    // Recomputed on each recomposition. An empty search keeps every tag, and otherwise the match
    // is a case-insensitive substring. For example, the search "wo" keeps "Work".
    val filteredTagSuggestions = availableTags.filter {
        currentHashtagSearch.value.isEmpty() || it.contains(currentHashtagSearch.value, ignoreCase = true)
    }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = bottomSheetState) {
        TextInputBottomSheetRecordEditContent(
            onDismiss = onDismiss,
            onSave = onSave,
            record = record,
            inputTextValue = inputTextValue,
            selectedTags = selectedTags,
            rating = rating,
            selectedTodoId = selectedTodoId,
            filteredTagSuggestions = filteredTagSuggestions,
            existingImages = existingImagePaths,
            newSelectedImages = newSelectedImages,
            showTagSuggestions = showTagSuggestions,
            hashtagStartIndex = hashtagStartIndex,
            currentHashtagSearch = currentHashtagSearch,
            editFocusRequester = editFocusRequester,
            userTodos = userTodos,
            onRemoveExistingImage = onRemoveExistingImage,
            onRemoveNewImage = onRemoveNewImage,
            showTimePickerDialog = showTimePickerDialog,
            showTagSelectorDialog = showTagSelectorDialog,
            showTodoSelectorDialog = showTodoSelectorDialog,
            showRatingDialog = showRatingDialog,
            onPickImages = onAddImage,
            context = context
        )
    }

    // The dialogs sit outside the sheet's content and share the same state holders. A picker's
    // result shows up directly in the editor.
    RecordInputDialogs(
        showTimePickerDialog, showTagSelectorDialog, showTodoSelectorDialog, showRatingDialog,
        inputTextValue, lastTimeRange, availableTags, selectedTags, userTodos, selectedTodoId, rating
    )
}
