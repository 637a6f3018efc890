/*
 * Shows a modal dialog that collects a tag name and passes it to onSave, either for a new tag or
 * for a rename. The field's text lives in local state seeded from the given tag. While busy is
 * true, the field, both buttons and outside dismissal are locked, and any error string from the
 * caller appears below.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp

// Dialog for creating a tag (tag == null) or renaming an existing one.
@Composable
internal fun MobileTagNameContent(
    tag: String?,
    busy: Boolean,
    error: String?,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // Keyed on tag, so switching to another tag resets the field to that tag's name, and a null
    // tag gives an empty field.
    var name by remember(tag) { mutableStateOf(tag.orEmpty()) }
    // Wraps onDismiss so that outside taps or back presses do nothing while busy; the wrapper is
    // rebuilt when busy or onDismiss changes.
    val dismiss = remember(busy, onDismiss) { { if (!busy) onDismiss() } }
    // Save stays disabled for blank input (for example "   "), and the name is passed on
    // untrimmed.
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = { TextButton(onClick = remember(onSave, name) { { onSave(name) } }, enabled = !busy && name.isNotBlank()) { SaveButtonLabel(busy)(this) } },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { CancelLabel() } },
        title = { Text(if (tag == null) "新标签" else "标签改名") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it }, enabled = !busy, label = { Text("名称") })
                // The hint depends on the mode: the nesting rule when creating, and a note that
                // references are updated too when renaming.
                Text(if (tag == null) "最多三级，用 / 分隔。" else "改名会同步历史记录、待办与快捷记录中的标签引用。")
                if (error != null) Text(error, color = MaterialTheme.colorScheme.error)
            }
        },
    )
}
