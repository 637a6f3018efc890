/*
 * Shows a modal dialog for naming one new child tag under the given parent path. It checks the
 * name locally and hands the cleaned value to onSave. While busy is true, all input and dismissal
 * are blocked.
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

@Composable
fun MobileChildTagDialog(
    parent: String,
    busy: Boolean,
    error: String?,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // Keyed on parent, so the typed text resets to empty when the dialog is reused for another
    // parent.
    var name by remember(parent) { mutableStateOf("") }
    // Trims the input and strips one leading #, so "  #work " becomes "work"; this is the value
    // passed to onSave.
    val value = name.trim().removePrefix("#")
    // Validation message for the entered name, or null when it may be saved.
    val invalid = when {
        // Empty input shows no message, but the confirm button still stays disabled through its
        // isNotEmpty check.
        value.isEmpty() -> null
        '/' in value || '#' in value -> "只写这一级的名称，不要带 / 或 #"
        value.length > 60 -> "每级不超过 60 字"
        // Parent "a/b/c" splits into 3 parts, so a fourth level is refused.
        parent.split('/').size >= 3 -> "最多支持三级标签"
        else -> null
    }
    // Back presses and outside taps are ignored while a save is in progress.
    val requestDismiss = { if (!busy) onDismiss() }
    AlertDialog(
        onDismissRequest = requestDismiss,
        title = { Text("在「$parent」下新建子标签") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    enabled = !busy,
                    singleLine = true,
                    label = { Text("名称") },
                )
                (invalid ?: error)?.let {
                    // The local validation message takes precedence over the caller's error.
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(value) }, enabled = !busy && value.isNotEmpty() && invalid == null) {
                Text(
                    if (busy) "创建中" else "创建",
                )
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { Text("取消") } },
    )
}
