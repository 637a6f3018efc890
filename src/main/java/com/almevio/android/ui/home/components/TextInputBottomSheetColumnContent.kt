package com.almevio.android.ui.home.components

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.Todo

internal class TextInputBottomSheetColumnContent(
    private val filteredTagSuggestions: List<String>,
    private val onDismiss: () -> Unit,
    private val showTagSuggestions: MutableState<Boolean>,
    private val hashtagStartIndex: MutableState<Int>,
    private val inputTextValue: MutableState<TextFieldValue>,
    private val currentHashtagSearch: MutableState<String>,
    private val selectedTags: MutableState<Set<String>>,
    private val rating: MutableState<Int>,
    private val selectedTodoId: MutableState<Int?>,
    private val userTodos: List<Todo>,
    private val selectedImages: MutableState<List<Uri>>,
    private val onSave: (String, List<String>, List<Uri>, Int, Int) -> Unit,
    private val showTimePickerDialog: MutableState<Boolean>,
    private val showTagSelectorDialog: MutableState<Boolean>,
    private val showTodoSelectorDialog: MutableState<Boolean>,
    private val showRatingDialog: MutableState<Boolean>,
    private val imagePickerLauncher: ManagedActivityResultLauncher<androidx.activity.result.PickVisualMediaRequest, List<Uri>>,
    private val context: Context
) : @Composable () -> Unit {

    /**
     * wrapContentHeight lets the column, and so the sheet, grow and shrink as the optional
     * sections below appear or disappear.
     */
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题栏
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel calls onDismiss directly and clears none of the shared states itself.
                TextButton(
                    onClick = onDismiss,
                    content = { Text("取消", fontSize = 16.sp) }
                )
                Text(
                    "新建记录",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // The fixed 48.dp gap gives the SpaceBetween row a third item, so the title sits
                // between the cancel button and this gap instead of being pushed to the right
                // edge.
                Spacer(modifier = Modifier.width(48.dp))
            }

            // 标签建议弹出框
            AnimatedVisibility(
                visible = showTagSuggestions.value && filteredTagSuggestions.isNotEmpty(),
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                // The strip needs both the flag and a non-empty filtered list, so a search with no
                // matches hides it even while showTagSuggestions is true. It gets the same hashtag
                // index, text and search states that the text field gets.
                TextInputTagSuggestions(
                    showTagSuggestions, filteredTagSuggestions,
                    hashtagStartIndex, inputTextValue, currentHashtagSearch
                )
            }

            // 输入框
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp)
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 12.dp),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surface
            ) {
                // Because padding comes after height(100.dp), the 12dp bottom gap is taken from
                // inside those 100dp, which leaves the visible surface 88dp tall.
                TextInputBottomSheetTextField(
                    inputTextValue, showTagSuggestions,
                    currentHashtagSearch, hashtagStartIndex
                )
            }

            // 已选择的标签、评分和todo显示
            if (selectedTags.value.isNotEmpty() || rating.value > 0 || selectedTodoId.value != null) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 12.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surface
                ) {
                    TextInputSelectionSummary(userTodos, selectedTags, rating, selectedTodoId)
                }
            }

            // 已选择的图片显示
            if (selectedImages.value.isNotEmpty()) {
                // Shown only when at least one image Uri is selected, so an empty list takes up no
                // space.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 12.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surface
                ) {
                    // The MutableState itself is passed, not its current list, so the child reads
                    // the selection's current value.
                    TextInputSelectedImages(selectedImages)
                }
            }

            // 按钮行
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFFF5F5F5),
                shadowElevation = 4.dp
            ) {
                // The toolbar receives the text, every selection, both callbacks, the four dialog
                // flags, the image launcher and the context. The arguments of onSave (text, tags,
                // images and two Ints) are assembled there, not here.
                ToolbarRowContent(
                    inputTextValue, onSave, selectedTags, selectedImages, rating,
                    selectedTodoId, onDismiss, showTimePickerDialog, showTagSelectorDialog,
                    showTodoSelectorDialog, showRatingDialog, imagePickerLauncher, context
                )
            }
        }
    }
}
