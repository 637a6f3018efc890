/*
 * Returns a click callback that replaces the whole input with a quick button's preset text: an
 * optional time range, then the name, then each tag as " #tag". It also sets the selected tags to
 * the button's tags, records where the time range sits in the text, and hides the tag suggestions.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.almevio.android.data.model.QuickButton

/**
 * 快速按钮点击处理函数
 */
@Composable
internal fun QuickButtonClickHandler(
    inputTextValue: MutableState<TextFieldValue>,
    selectedTags: MutableState<Set<String>>,
    lastTimeRange: MutableState<IntRange?>,
    showTagSuggestions: MutableState<Boolean>
): (QuickButton) -> Unit {
    return handleQuickButtonClick@{ button ->
        // 构建格式化文本
        var timeRangeText = ""
        // useTimeRange != false treats null as enabled. For example, start "09:00" and end "10:00"
        // give "09:00-10:00 ".
        if (button.useTimeRange != false && button.startTime.isNotEmpty() && button.endTime.isNotEmpty()) {
            timeRangeText = "${button.startTime}-${button.endTime} "
        }
        var formattedText = timeRangeText
        formattedText += button.name
        // For name "Read" and tags ["book","study"], this appends " #book #study".
        formattedText += button.tags.joinToString("", transform = HashtagTextTransform)

        // 仅保留快捷按钮内容，丢弃过往文本
        val tf = TextFieldValue(text = formattedText, selection = TextRange(formattedText.length))
        // The cursor is placed at the end of the new text.
        inputTextValue.value = tf

        // 选中快捷按钮的标签
        selectedTags.value = button.tags.toSet()

        // 保存时间范围
        val range = if (timeRangeText.isNotEmpty()) 0 until timeRangeText.trimEnd().length else null
        // For "09:00-10:00 " the range is 0 until 11, so the trailing space is excluded. It is
        // null when the text has no time range.
        lastTimeRange.value = range

        showTagSuggestions.value = false
    }
}
