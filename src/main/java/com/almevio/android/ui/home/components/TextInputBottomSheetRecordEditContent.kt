/*
 * Lays out the body of the bottom sheet that edits an existing time record: a header row with
 * cancel, title and save, then a height-capped scrolling area holding tag suggestions, the text
 * field, a summary card, an image card and a toolbar. It keeps no state of its own. Every editable
 * value comes in as a hoisted MutableState owned by the caller and is handed on to child
 * composables, so the children and the save action all work on the same holders. Images and
 * removals stay with the caller through plain lists and callbacks.
 */
package com.almevio.android.ui.home.components

import android.content.Context
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.PaddingValues
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.ui.theme.primary

@Composable
internal fun TextInputBottomSheetRecordEditContent(
    onDismiss: () -> Unit,
    onSave: (String, List<String>, Int, Int, String, String) -> Unit,
    record: TimeRecord,
    inputTextValue: MutableState<TextFieldValue>,
    selectedTags: MutableState<Set<String>>,
    rating: MutableState<Int>,
    selectedTodoId: MutableState<Int?>,
    filteredTagSuggestions: List<String>,
    existingImages: List<String>,
    newSelectedImages: List<Uri>,
    showTagSuggestions: MutableState<Boolean>,
    hashtagStartIndex: MutableState<Int>,
    currentHashtagSearch: MutableState<String>,
    editFocusRequester: FocusRequester,
    userTodos: List<Todo>,
    onRemoveExistingImage: (String) -> Unit,
    onRemoveNewImage: (Uri) -> Unit,
    showTimePickerDialog: MutableState<Boolean>,
    showTagSelectorDialog: MutableState<Boolean>,
    showTodoSelectorDialog: MutableState<Boolean>,
    showRatingDialog: MutableState<Boolean>,
    onPickImages: () -> Unit,
    context: Context,
) {
    // wrapContentHeight lets the sheet grow only as tall as the header plus the scrolling area,
    // which is capped below.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        // SpaceBetween puts cancel at the start, the title in the middle and save at the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cancel only calls onDismiss and clears nothing here, so whatever was typed stays in
            // the hoisted states unless the caller resets them.
            TextButton(onClick = onDismiss) { Text("取消", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            Text(
                text = "编辑记录",
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface
            )
            // The action is given the MutableState holders rather than their values, so it can
            // read whatever they hold when the button is pressed. The button is enabled only for
            // non-blank text: text made only of spaces, such as "   ", keeps it disabled.
            Button(
                onClick = RecordEditSaveAction(onSave, record, inputTextValue, selectedTags, rating, selectedTodoId),
                enabled = inputTextValue.value.text.isNotBlank(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = primary,
                    contentColor = Color.White,
                    disabledContainerColor = Color(0xFFE0E0E0),
                    disabledContentColor = Color(0xFFCCCCCC)
                ),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp)
            ) {
                Text("保存", fontSize = 14.sp, fontWeight = FontWeight.Medium)
            }
        }
        // Content past 380dp scrolls instead of stretching the sheet. Because padding comes after
        // verticalScroll, it sits inside the scrolled content and moves with it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 380.dp)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp)
        ) {
            // Both conditions must hold, so the flag being set while no suggestions match shows
            // nothing. The list gets the same text and hashtag states as the text field below,
            // which is what ties a picked suggestion to the typed text.
            AnimatedVisibility(
                visible = showTagSuggestions.value && filteredTagSuggestions.isNotEmpty(),
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                TextInputTagSuggestions(
                    showTagSuggestions = showTagSuggestions,
                    filteredTagSuggestions = filteredTagSuggestions,
                    inputTextValue = inputTextValue,
                    hashtagStartIndex = hashtagStartIndex,
                    currentHashtagSearch = currentHashtagSearch
                )
            }
            // The height stays at 100dp whatever the text length. The two padding calls stack,
            // giving side and bottom insets.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp)
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 12.dp),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surface
            ) {
                // The field shares inputTextValue, showTagSuggestions, currentHashtagSearch and
                // hashtagStartIndex with the suggestion list above, and the caller's
                // FocusRequester is attached through editFocusRequester.
                TextInputBottomSheetTextField(
                    inputTextValue = inputTextValue,
                    showTagSuggestions = showTagSuggestions,
                    currentHashtagSearch = currentHashtagSearch,
                    hashtagStartIndex = hashtagStartIndex,
                    editFocusRequester = editFocusRequester
                )
            }
            // Summary card is shown only once tags, a rating or a linked todo are set
            if (selectedTags.value.isNotEmpty() || rating.value > 0 || selectedTodoId.value != null) {
                // A rating of 0 counts as unset, so a rating alone shows this card only when it is
                // above zero.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 12.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surface
                ) {
                    TextInputSelectionSummary(
                        userTodos = userTodos,
                        selectedTags = selectedTags,
                        rating = rating,
                        selectedTodoId = selectedTodoId
                    )
                }
            }
            // The card appears while either list has an entry. For example, with one existing
            // image and no new ones, removing that image makes the card vanish on the next
            // recomposition.
            if (existingImages.isNotEmpty() || newSelectedImages.isNotEmpty()) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 12.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surface
                ) {
                    // Existing images arrive as strings and new picks as Uris, and each kind is
                    // removed through its own callback, so the caller keeps the two lists
                    // separate.
                    RecordEditImages(
                        existingImages = existingImages,
                        newSelectedImages = newSelectedImages,
                        onRemoveExistingImage = onRemoveExistingImage,
                        onRemoveNewImage = onRemoveNewImage
                    )
                }
            }
            // The toolbar sits inside the scrolling column, so it scrolls with the content rather
            // than staying pinned under the header.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFFF5F5F5),
                shadowElevation = 4.dp
            ) {
                // RecordEditToolbarContent is called with the dialog flags, current selections and
                // image lists, and its result is invoked at once as this Surface's content.
                RecordEditToolbarContent(
                    showTimePickerDialog = showTimePickerDialog,
                    showTagSelectorDialog = showTagSelectorDialog,
                    showTodoSelectorDialog = showTodoSelectorDialog,
                    showRatingDialog = showRatingDialog,
                    existingImages = existingImages,
                    newSelectedImages = newSelectedImages,
                    onPickImages = onPickImages,
                    selectedTags = selectedTags,
                    selectedTodoId = selectedTodoId,
                    rating = rating,
                    context = context
                )()
            }
        }
    }
}
