/*
 * 长按记录后的操作面板：编辑 / 删除。
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.TimeRecord

/**
 * Shows a bottom sheet with a two-line preview of the record and two full-width actions. Dismiss,
 * edit and delete are each wrapped in DismissAction, EditAction and DeleteAction, which receive
 * the matching callback. The sheet keeps no state of its own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecordActionBottomSheet(
    record: TimeRecord,
    onDismiss: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    ModalBottomSheet(onDismissRequest = DismissAction(onDismiss)) {
        Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
            // The record content is capped at two lines with an ellipsis, so long records do not
            // push the actions off the sheet.
            Text(
                text = record.content,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
            )
            // The label takes the remaining width through weight, so the icon stays at the start
            // and the text follows it.
            TextButton(onClick = EditAction(onEdit), modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Default.Edit, contentDescription = null)
                Text("编辑", modifier = Modifier.weight(1f).padding(start = 12.dp))
            }
            // Both the icon and the label use the theme's error colour.
            TextButton(onClick = DeleteAction(onDelete), modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Default.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error)
                Text("删除", color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f).padding(start = 12.dp))
            }
        }
    }
}
