/*
 * Builds the nickname input as a ColumnScope lambda: an OutlinedTextField shows nicknameText,
 * sends each edit through the length-limited change handler and shows the counter as supporting
 * text.
 */
package com.almevio.android.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.theme.primary
import com.almevio.android.ui.theme.textSecondary

/**
 * The handler is remembered per state object, so recompositions reuse one lambda. An edit that
 * would pass 20 characters is dropped, and the field keeps its old value. Only the focused border
 * gets a color, and the container stays transparent in both states.
 */
@Composable
internal fun NicknameFieldContent(nicknameText: MutableState<String>): @Composable ColumnScope.() -> Unit = {
    OutlinedTextField(
        value = nicknameText.value,
        onValueChange = remember(nicknameText) { NicknameChangeHandler(nicknameText) },
        modifier = Modifier.fillMaxWidth().padding(4.dp),
        placeholder = { Text("ニックネームを入力（最大20文字）", color = textSecondary) },
        supportingText = NicknameCounterText(nicknameText),
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = primary,
            unfocusedBorderColor = Color.Transparent,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent
        )
    )
}
