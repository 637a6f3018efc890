/*
 * Draws two stacked text fields: a single-line title on top and a description below, with a faint
 * divider between them. Each field reads its text from a MutableState owned by the caller and
 * writes every edit straight back to it. The caller therefore holds the form data, and
 * recomposition shows each change.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary

// 新增待办表单卡片
@Composable
internal fun ColumnScope.CreateFormCardContent(
    titleFocusRequester: FocusRequester,
    titleState: MutableState<String>,
    descriptionState: MutableState<String>
) {
    val title: String = titleState.value
    // Only the title field gets the focus requester, so a focus request from the caller lands on
    // the title.
    val titleModifier: Modifier = Modifier.fillMaxWidth().focusRequester(titleFocusRequester)
    val textStyle: TextStyle = TextStyle(
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 17.sp,
        fontWeight = FontWeight.Medium
    )
    val solidColor: SolidColor = SolidColor(primary)

    BasicTextField(
        value = title,
        onValueChange = { titleState.value = it },
        modifier = titleModifier,
        textStyle = textStyle,
        singleLine = true,
        cursorBrush = solidColor,
        decorationBox = { innerTextField -> TitleDecoration(titleState, innerTextField) }
    )
    // The outline color at 30% alpha keeps the divider faint, and the 10dp vertical padding spaces
    // it from both fields.
    Divider(
        modifier = Modifier.padding(vertical = 10.dp),
        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
    )
    val text = descriptionState.value

    // This field does not set singleLine, so the description can span several lines.
    BasicTextField(
        value = text,
        onValueChange = { descriptionState.value = it },
        modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = 52.dp),
        textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp),
        cursorBrush = SolidColor(primary),
        decorationBox = { innerTextField -> DescriptionDecoration(descriptionState, innerTextField) }
    )
}
