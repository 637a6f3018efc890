package com.almevio.android.ui.home.components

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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.Todo
import com.almevio.android.ui.workspace.MobileQuickChips

/**
 * 底部面板内容：标题栏、可滚动的输入区（标签建议、快捷按钮、输入框、已选项、图片、错误提示）
 * 以及底部操作栏。
 */
@Suppress("LongMethod", "LongParameterList")
internal class TextInputBottomSheetContent(
    private val onDismiss: () -> Unit,
    private val filteredTagSuggestions: List<String>,
    private val quickButtons: List<com.almevio.android.data.model.QuickButton>,
    private val saveError: String?,
    private val showTagSuggestions: androidx.compose.runtime.MutableState<Boolean>,
    private val hashtagStartIndex: androidx.compose.runtime.MutableState<Int>,
    private val inputTextValue: androidx.compose.runtime.MutableState<TextFieldValue>,
    private val currentHashtagSearch: androidx.compose.runtime.MutableState<String>,
    private val userTagColors: Map<String, String>,
    private val saving: Boolean,
    private val selectedTags: androidx.compose.runtime.MutableState<Set<String>>,
    private val lastTimeRange: androidx.compose.runtime.MutableState<IntRange?>,
    private val rating: androidx.compose.runtime.MutableState<Int>,
    private val selectedTodoId: androidx.compose.runtime.MutableState<Int?>,
    private val userTodos: List<Todo>,
    private val selectedImages: androidx.compose.runtime.MutableState<List<android.net.Uri>>,
    private val onSave: (String, List<String>, List<android.net.Uri>, Int, Int) -> Unit,
    private val showTimePickerDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val showTagSelectorDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val showTodoSelectorDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val showRatingDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val context: android.content.Context,
    private val imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<android.net.Uri>>,
    private val photoOwner: androidx.compose.runtime.MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // fillMaxHeight gives the middle column's weight a bounded height to share out, which
        // keeps the header at the top and the footer at the bottom of the sheet.
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
            // 标题栏：取消按钮、标题、右侧占位
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only onDismiss is called here; no input state is cleared by this button.
                TextButton(onClick = onDismiss) {
                    Text("取消")
                }
                Text(
                    text = "新建记录",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // With SpaceBetween and three children, this right-hand spacer sits opposite the
                // cancel button so the title lands roughly in the middle.
                Spacer(modifier = Modifier.width(48.dp))
            }

            // weight(1f) gives this column only the height left after the header and footer, and
            // verticalScroll lets its content grow past that height; rememberScrollState keeps the
            // scroll position across recompositions.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
            ) {
                // Both conditions must hold, so an empty filtered list hides the panel even while
                // showTagSuggestions is true; the hashtag state is passed so the panel works on
                // the same text and index the text field sets.
                AnimatedVisibility(
                    visible = showTagSuggestions.value && filteredTagSuggestions.isNotEmpty(),
                    enter = expandVertically() + fadeIn(),
                    exit = shrinkVertically() + fadeOut()
                ) {
                    TextInputTagSuggestions(
                        showTagSuggestions = showTagSuggestions,
                        filteredTagSuggestions = filteredTagSuggestions,
                        hashtagStartIndex = hashtagStartIndex,
                        inputTextValue = inputTextValue,
                        currentHashtagSearch = currentHashtagSearch
                    )
                }

                // When there are no quick buttons the whole row is skipped, padding included, so
                // it takes no space.
                if (quickButtons.isNotEmpty()) {
                    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                        // The third argument is !saving, which is false while a save is running;
                        // each tapped button goes to applyQuickButton with the text, tag, time
                        // range and suggestion states it may update.
                        MobileQuickChips(quickButtons, userTagColors, !saving) { button ->
                            applyQuickButton(
                                button = button,
                                inputTextValue = inputTextValue,
                                selectedTags = selectedTags,
                                lastTimeRange = lastTimeRange,
                                showTagSuggestions = showTagSuggestions
                            )
                        }
                    }
                }

                // Padding that follows height(100.dp) falls inside that 100dp, so the visible
                // surface is 100 − 12 = 88dp tall and 32dp narrower than the sheet, whatever the
                // amount of text.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp)
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 12.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surface
                ) {
                    // The text field shares inputTextValue, showTagSuggestions,
                    // currentHashtagSearch and hashtagStartIndex with the suggestions panel above,
                    // so it must keep the same state objects for the two to stay in step.
                    TextInputBottomSheetTextField(
                        inputTextValue = inputTextValue,
                        showTagSuggestions = showTagSuggestions,
                        currentHashtagSearch = currentHashtagSearch,
                        hashtagStartIndex = hashtagStartIndex
                    )
                }

                // 已选标签、评分或待办时显示摘要
                if (selectedTags.value.isNotEmpty() || rating.value > 0 || selectedTodoId.value != null) {
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .padding(bottom = 12.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.surface
                    ) {
                        // userTodos is passed along with selectedTodoId, so the list the caller
                        // supplies is the one the summary has to work from.
                        TextInputSelectionSummary(
                            userTodos = userTodos,
                            selectedTags = selectedTags,
                            rating = rating,
                            selectedTodoId = selectedTodoId
                        )
                    }
                }

                // The image strip appears only once at least one Uri is in the list and goes away
                // again when the list is empty.
                if (selectedImages.value.isNotEmpty()) {
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .padding(bottom = 12.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.surface
                    ) {
                        TextInputSelectedImages(selectedImages = selectedImages)
                    }
                }

                // A null saveError shows nothing; a long message is cut to three lines, and
                // because it sits at the end of the scroll area it may be out of view until the
                // user scrolls.
                if (saveError != null) {
                    Text(
                        text = saveError,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                        color = MaterialTheme.colorScheme.error,
                        maxLines = 3
                    )
                }
            }

            // The footer sits outside the scrolling column, so it stays in place while the middle
            // scrolls, and the 4dp shadow marks the edge between them.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 4.dp
            ) {
                TextInputToolbar(
                    inputTextValue = inputTextValue,
                    onSave = onSave,
                    selectedTags = selectedTags,
                    selectedImages = selectedImages,
                    rating = rating,
                    selectedTodoId = selectedTodoId,
                    saving = saving,
                    showTimePickerDialog = showTimePickerDialog,
                    showTagSelectorDialog = showTagSelectorDialog,
                    showTodoSelectorDialog = showTodoSelectorDialog,
                    showRatingDialog = showRatingDialog,
                    context = context,
                    imagePickerLauncher = imagePickerLauncher,
                    photoOwner = photoOwner
                )
            }
        }
    }
}
