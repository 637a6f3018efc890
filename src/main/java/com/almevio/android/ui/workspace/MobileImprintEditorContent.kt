/*
 * Renders a full-screen editor for rewriting the selected day's whole text. The text lives in the
 * caller-owned editText state, and the editor is left by setting the caller's editing flag to
 * false. The left button clears that flag directly, while the right button passes the text to
 * onReplace with the source tag "editor" and closes only when that callback runs its completion
 * action. While blocked is true, both buttons and the field are disabled, so no input is accepted.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Full-screen editor for the whole text of the selected day.
@Composable
internal fun MobileImprintEditorSurface(
    state: MobileImprintState,
    colors: ColorScheme,
    blocked: Boolean,
    editText: MutableState<String>,
    editing: MutableState<Boolean>,
    onReplace: (String, String, () -> Unit) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .padding(horizontal = 20.dp, vertical = 14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            // Only the flag is cleared; editText is not reset here, so the typed text stays in the
            // caller's state.
            TextButton(onClick = { editing.value = false }, enabled = !blocked) {
                Text("取消", color = colors.onSurfaceVariant)
            }
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("\u7f16\u8f91\u5168\u6587", color = colors.onSurface, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                Text(state.day, color = colors.onSurfaceVariant, fontSize = 11.sp)
            }
            TextButton(
                onClick = {
                    onReplace(editText.value, state.review?.content.orEmpty()) {
                        // Editing ends only if onReplace invokes this continuation; if the save
                        // never calls it, the editor stays open with the text intact and
                        // state.error can show why.
                        editing.value = false
                    }
                },
                enabled = !blocked
            ) {
                // Any phaseName other than exactly "done", including an unexpected value, gets the
                // draft label.
                Text(if (state.phaseName == "done") "保存" else "保存草稿", color = colors.primary)
            }
        }
        // The error line appears only while state.error is non-null, between the header row and
        // the divider.
        state.error?.let { message ->
            Text(
                message,
                color = colors.error,
                fontSize = 12.sp,
                modifier = Modifier.padding(bottom = 8.dp)
            )
        }
        Divider(color = colors.outlineVariant, thickness = 0.5.dp)
        // weight(1f) gives the field the column height left after the header, the error line and
        // the divider, and verticalScroll lets long text scroll inside it.
        BasicTextField(
            value = editText.value,
            onValueChange = { editText.value = it },
            enabled = !blocked,
            textStyle = TextStyle(
                color = colors.onSurface,
                fontSize = 16.sp,
                lineHeight = 27.sp
            ),
            cursorBrush = SolidColor(colors.primary),
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(top = 14.dp, bottom = 24.dp),
            decorationBox = { inner ->
                if (editText.value.isBlank()) {
                    // The placeholder shows for empty or whitespace-only text, such as "  \n", and
                    // inner() is still emitted so the cursor remains available.
                    Text(
                        "今天想记录什么？",
                        color = colors.onSurfaceVariant.copy(alpha = 0.7f),
                        fontSize = 16.sp,
                        lineHeight = 26.sp
                    )
                }
                inner()
            }
        )
    }
}
