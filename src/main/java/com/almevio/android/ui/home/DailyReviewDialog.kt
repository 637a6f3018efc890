/*
 * 首页的每日复盘对话框：编辑当天复盘并保存，或确认后删除。
 */
package com.almevio.android.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.DailyReview

/**
 * Edits one day's review as a local draft. The cancel button and outside taps call onDismiss
 * directly, and the save and delete handlers are built from onSave and onDelete.
 */
@Composable
internal fun DailyReviewDialog(
    review: DailyReview?,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
    onDelete: () -> Unit
) {
    // The draft is seeded once from review, or empty when there is none. Because remember has no
    // key, passing a different review while the dialog stays open does not reset the draft.
    val reviewContent = remember { mutableStateOf(review?.content ?: "") }
    // Drives the nested confirmation dialog below; it starts false each time the dialog is freshly
    // composed.
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // The draft is compared untrimmed against the stored content, so adding a trailing space
    // counts as a change. With no review, any non-empty draft counts as a change.
    val hasChanges = reviewContent.value != (review?.content ?: "")

    // Save is enabled only when the draft differs from the stored text and is non-empty. Clearing
    // a review's text therefore cannot be saved; removal goes through the delete path instead.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("每日复盘") },
        text = {
            Column {
                OutlinedTextField(
                    value = reviewContent.value,
                    onValueChange = DailyReviewContentChanged(reviewContent),
                    placeholder = { Text("今天过得怎么样？") },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp)
                )
                // Delete is offered only for an existing review; a day without one has nothing to
                // remove.
                if (review != null) {
                    TextButton(onClick = DailyReviewShowDeleteConfirm(showDeleteConfirm)) {
                        Text("删除复盘", color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = DailyReviewSaveClick(hasChanges, onSave, reviewContent),
                enabled = hasChanges && reviewContent.value.isNotEmpty()
            ) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )

    // The confirmation is a second AlertDialog composed after the first, so it appears over the
    // editor while the editor stays open underneath. Its outside tap and its cancel button use the
    // same handler built on showDeleteConfirm.
    if (showDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = DailyReviewCancelDeleteClick(showDeleteConfirm),
            title = { Text("确认删除") },
            text = { Text("确定要删除当天的复盘吗？") },
            confirmButton = {
                TextButton(onClick = DailyReviewDeleteClick(onDelete, showDeleteConfirm)) {
                    Text("删除", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = DailyReviewCancelDeleteClick(showDeleteConfirm)) { Text("取消") } }
        )
    }
}
