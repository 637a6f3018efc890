/*
 * Shows the save button's text, which switches to a saving label while locked.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary

/**
 * The colour follows only the title. A blank or whitespace-only title turns the label light grey,
 * and any other title uses the theme's primary colour.
 */
@Composable
internal fun RowScope.EditTodoSaveLabel(locked: Boolean, title: MutableState<String>) {
    Text(
        text = if (locked) "保存中…" else "保存",
        color = if (title.value.isNotBlank()) primary else Color(0xFFD1D5DB),
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
