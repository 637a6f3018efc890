/*
 * Renders the body of a dialog for creating or editing a daily review: a title, the formatted
 * date, a multi-line text field and cancel and save buttons. The function holds no text state of
 * its own. Typing is reported through onContentChange, and the caller must pass the new text back
 * as editingContent for the field to change. Save hands the current content and editingDate to
 * onSave.
 */
package com.almevio.android.ui.review

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Body of the daily review edit dialog; a non-null date means an existing review is edited.
@Composable
internal fun EditDialogContent(
    date: String?,
    editingContent: String,
    editingDate: String,
    onContentChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onSave: (String, String) -> Unit
) {
    // The vertical scroll keeps the buttons reachable on short screens once the field grows to its
    // 15-line limit.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // date is used only to choose between the edit and create heading; the date shown below
        // comes from editingDate instead.
        Text(
            text = if (date != null) "编辑复盘" else "创建复盘",
            style = MaterialTheme.typography.headlineSmall
        )
        
        // The caller decides which date a new review gets, because the dialog only displays
        // editingDate and never changes it.
        Text(
            text = formatDisplayDate(editingDate),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.primary
        )
        
        // The field shows between 8 and 15 lines and scrolls inside itself past 15.
        OutlinedTextField(
            value = editingContent,
            onValueChange = onContentChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 200.dp),
            label = { Text("记录") },
            maxLines = 15,
            minLines = 8
        )
        
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
            Spacer(modifier = Modifier.width(8.dp))
            // Save stays disabled while the content is empty or only whitespace, so onSave never
            // receives blank text; for example, "  \n" leaves it disabled.
            Button(
                onClick = { onSave(editingContent, editingDate) },
                enabled = editingContent.isNotBlank()
            ) {
                Text("保存")
            }
        }
    }
}
