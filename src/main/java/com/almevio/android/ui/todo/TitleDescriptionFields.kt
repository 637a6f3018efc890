/*
 * Lays out two borderless text inputs in a ColumnScope, a single-line title and an unrestricted
 * description, separated by a faint divider. Each field shows its MutableState value and writes
 * every edit straight back, so whoever owns title and description sees changes at once. Both draw
 * the cursor in the primary color, and their decoration is delegated to TitleFieldDecorator and
 * DescriptionFieldDecorator, each given the same state.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.ui.theme.primary

// ========== 标题 + 描述 ==========

@Composable
internal fun ColumnScope.TitleDescriptionFields(
    title: MutableState<String>,
    description: MutableState<String>
) {
    // 标题
    BasicTextField(
        value = title.value,
        onValueChange = { title.value = it },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        textStyle = TextStyle(
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium
        ),
        cursorBrush = androidx.compose.ui.graphics.SolidColor(primary),
        decorationBox = TitleFieldDecorator(title)
    )

    // The outline at 30% alpha keeps the separator faint, and the 10 dp vertical padding spaces it
    // from both fields; the description below keeps at least 60 dp of height even when empty.
    Divider(
        modifier = Modifier.padding(vertical = 10.dp),
        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
    )

    // 描述
    BasicTextField(
        value = description.value,
        onValueChange = { description.value = it },
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 60.dp),
        textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp),
        cursorBrush = androidx.compose.ui.graphics.SolidColor(primary),
        decorationBox = DescriptionFieldDecorator(description)
    )
}
