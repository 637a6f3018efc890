/*
 * 首页的当日主题对话框：主题文字与等级（无/1/2/3），保存或确认后删除。
 */
package com.almevio.android.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.DayTheme

/**
 * Keeps drafts of the theme text and level. Cancel and outside taps call onDismiss directly, while
 * the save and delete handlers are built with onDismiss as well as onSave or onDelete.
 */
@Composable
internal fun DayThemeDialog(
    dayTheme: DayTheme?,
    onDismiss: () -> Unit,
    onSave: (String, Int?) -> Unit,
    onDelete: () -> Unit
) {
    val themeText = remember { mutableStateOf(dayTheme?.theme ?: "") }
    // Seeded once from dayTheme. A null dayTheme gives no level (null), which is the same value
    // the 无 chip selects.
    val selectedLevel = remember { mutableStateOf(dayTheme?.level) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // Only the draft is trimmed, so adding trailing spaces to an untouched theme is not a change.
    // Changing only the level, say from null to 2, is a change.
    val hasChanges = themeText.value.trim() != (dayTheme?.theme ?: "") || selectedLevel.value != dayTheme?.level

    // Save needs both a change and non-blank trimmed text. A level cannot be saved without a
    // theme, and whitespace-only text keeps the button disabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("当日主题") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = themeText.value,
                    onValueChange = ThemeTextChangeHandler(themeText),
                    placeholder = { Text("用一句话概括今天") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // Exactly one chip is selected at a time, because each chip compares against the
                // single selectedLevel value: null for 无, otherwise 1, 2 or 3.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    FilterChip(selected = selectedLevel.value == null, onClick = SelectLevelNoneAction(selectedLevel), label = { Text("无") })
                    FilterChip(selected = selectedLevel.value == 1, onClick = SelectLevelOneAction(selectedLevel), label = { Text("1级") })
                    FilterChip(selected = selectedLevel.value == 2, onClick = SelectLevelTwoAction(selectedLevel), label = { Text("2级") })
                    FilterChip(selected = selectedLevel.value == 3, onClick = SelectLevelThreeAction(selectedLevel), label = { Text("3级") })
                }
                // Delete appears only when theme text exists. A dayTheme whose theme is null shows
                // no delete button, even if it carries a level.
                if (dayTheme?.theme != null) {
                    TextButton(onClick = { showDeleteConfirm.value = true }) {
                        Text("删除主题", color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = SaveThemeAction(hasChanges, onSave, onDismiss, themeText, selectedLevel),
                enabled = hasChanges && themeText.value.trim().isNotEmpty()
            ) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )

    // Closing this confirmation, by an outside tap or the cancel button, only clears
    // showDeleteConfirm and leaves the theme editor open.
    if (showDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = false },
            title = { Text("确认删除") },
            text = { Text("确定要删除当日主题吗？") },
            confirmButton = {
                TextButton(onClick = DeleteThemeAction(onDelete, onDismiss, showDeleteConfirm)) {
                    Text("删除", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirm.value = false }) { Text("取消") } }
        )
    }
}
