/*
 * 新建/编辑记录面板的组成部分：#标签建议、输入框、已选摘要（标签/评分/待办）、图片条，以及快捷按钮预填。
 */
package com.almevio.android.ui.home.components

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.almevio.android.data.model.QuickButton
import com.almevio.android.data.model.Todo

/** 输入 # 时弹出的标签建议列表 */
@Composable
internal fun TextInputTagSuggestions(
    showTagSuggestions: MutableState<Boolean>,
    filteredTagSuggestions: List<String>,
    hashtagStartIndex: MutableState<Int>,
    inputTextValue: MutableState<TextFieldValue>,
    currentHashtagSearch: MutableState<String>
) {
    // The card is capped at 180dp so long suggestion lists scroll. Each row comes from
    // TagSuggestionItem, which returns a function that is called with the item scope and the row
    // index.
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).heightIn(max = 180.dp)) {
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            items(filteredTagSuggestions.size) { index ->
                TagSuggestionItem(filteredTagSuggestions, inputTextValue, hashtagStartIndex, showTagSuggestions, currentHashtagSearch)(this, index)
            }
        }
    }
}

/** 记录内容输入框：输入 # 时识别标签 */
@Composable
internal fun TextInputBottomSheetTextField(
    inputTextValue: MutableState<TextFieldValue>,
    showTagSuggestions: MutableState<Boolean>,
    currentHashtagSearch: MutableState<String>,
    hashtagStartIndex: MutableState<Int>,
    editFocusRequester: FocusRequester? = null
) {
    // Every edit goes through HashtagInputChangeHandler, which gets the text state and the three
    // hashtag-tracking states. The focus requester is attached only when the caller supplies one.
    TextField(
        value = inputTextValue.value,
        onValueChange = HashtagInputChangeHandler(inputTextValue, showTagSuggestions, currentHashtagSearch, hashtagStartIndex),
        placeholder = { Text("如：9:00-10:30 写周报 #工作", color = Color.Gray) },
        modifier = Modifier
            .fillMaxSize()
            .let { if (editFocusRequester != null) it.focusRequester(editFocusRequester) else it },
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

/** 已选标签、评分、关联待办的摘要 */
@Composable
internal fun TextInputSelectionSummary(
    userTodos: List<Todo>,
    selectedTags: MutableState<Set<String>>,
    rating: MutableState<Int>,
    selectedTodoId: MutableState<Int?>
) {
    // Each line appears only when its value is set, so with nothing selected the column is empty.
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (selectedTags.value.isNotEmpty()) {
            Text("标签：" + selectedTags.value.joinToString(" ") { "#$it" }, fontSize = 13.sp)
        }
        // The rating is drawn as that many stars. For example, 3 gives "★★★".
        if (rating.value > 0) {
            Text("评分：" + "★".repeat(rating.value), fontSize = 13.sp, color = Color(0xFFFFB400))
        }
        selectedTodoId.value?.let { id ->
            val title = userTodos.firstOrNull { it.id == id }?.title ?: "#$id"
            Text("待办：$title", fontSize = 13.sp)
        }
    }
}

/** 新选图片（可移除） */
@Composable
internal fun TextInputSelectedImages(selectedImages: MutableState<List<Uri>>) {
    // Passes no existing images. A removal drops the first occurrence of that URI from the list.
    RecordEditImages(
        existingImages = emptyList(),
        newSelectedImages = selectedImages.value,
        onRemoveExistingImage = {},
        onRemoveNewImage = { uri -> selectedImages.value = selectedImages.value - uri }
    )
}

/** 已有图片与新选图片（可移除） */
@Composable
internal fun RecordEditImages(
    existingImages: List<String>,
    newSelectedImages: List<Uri>,
    onRemoveExistingImage: (String) -> Unit,
    onRemoveNewImage: (Uri) -> Unit
) {
    // Scrolls sideways. Existing paths are drawn first, then new URIs, each with its own remove
    // button.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()).padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        existingImages.forEach { path ->
            ImageThumb(model = path, onRemove = { onRemoveExistingImage(path) })
        }
        newSelectedImages.forEach { uri ->
            ImageThumb(model = uri, onRemove = { onRemoveNewImage(uri) })
        }
    }
}

@Composable
private fun ImageThumb(model: Any, onRemove: () -> Unit) {
    // A 72dp rounded thumbnail, cropped to fill. The remove button sits in the top-end corner.
    Box(modifier = Modifier.size(72.dp).clip(RoundedCornerShape(8.dp))) {
        AsyncImage(model = model, contentDescription = "图片", contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        IconButton(onClick = onRemove, modifier = Modifier.size(24.dp).align(Alignment.TopEnd)) {
            Icon(Icons.Default.Close, contentDescription = "移除图片", tint = Color.White)
        }
    }
}

/** 快捷按钮预填：时间段、名称与标签写入输入框 */
internal fun applyQuickButton(
    button: QuickButton,
    inputTextValue: MutableState<TextFieldValue>,
    selectedTags: MutableState<Set<String>>,
    lastTimeRange: MutableState<IntRange?>,
    showTagSuggestions: MutableState<Boolean>
) {
    // A time prefix is added unless useTimeRange is explicitly false, so a null value counts as
    // on, and only when both times are non-empty. For example, start 09:00, end 10:30 and name N
    // give "09:00-10:30 N", followed by the button's tags passed through HashtagTextTransform.
    var timeRangeText = ""
    if (button.useTimeRange != false && button.startTime.isNotEmpty() && button.endTime.isNotEmpty()) {
        timeRangeText = "${button.startTime}-${button.endTime} "
    }
    var formattedText = timeRangeText
    formattedText += button.name
    formattedText += button.tags.joinToString("", transform = HashtagTextTransform)

    // The cursor is placed after the last character.
    inputTextValue.value = TextFieldValue(text = formattedText, selection = TextRange(formattedText.length))
    // The tag selection is replaced, not merged, with the button's tags.
    selectedTags.value = button.tags.toSet()
    // The range covers the time text without its trailing space. In the example above it is 0..10,
    // the eleven characters of "09:00-10:30". applyTimeRange can later cut there and trim the
    // space.
    lastTimeRange.value = if (timeRangeText.isNotEmpty()) 0 until timeRangeText.trimEnd().length else null
    showTagSuggestions.value = false
}

/** 选定时间段写到输入框开头（替换上一次写入的时间段） */
internal fun applyTimeRange(
    inputTextValue: MutableState<TextFieldValue>,
    lastTimeRange: MutableState<IntRange?>,
    range: String
) {
    // Replaces a previously inserted time prefix. For example, with text "09:00-10:30 N", a stored
    // range of 0..10 and a new range of "14:00-15:00", rest is "N" and the result is "14:00-15:00
    // N". With no stored range, or a stored end at or past the text length, the whole text is kept
    // after the new prefix.
    val text = inputTextValue.value.text
    val rest = lastTimeRange.value?.let { old ->
        if (old.last < text.length) text.substring(old.last + 1).trimStart() else text
    } ?: text
    val newText = "$range $rest"
    inputTextValue.value = TextFieldValue(newText, TextRange(newText.length))
    // Stores the range of the new prefix without its separating space, matching how
    // applyQuickButton records it.
    lastTimeRange.value = 0 until range.length
}
