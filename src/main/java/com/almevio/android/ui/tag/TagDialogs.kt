/*
 * Compose dialogs for creating, editing and deleting tags whose names are slash-separated paths
 * such as "parent/child/leaf". The edit dialog splits the stored path into a parent and a leaf
 * name. It keeps the edits in remembered state and rebuilds the full path on every recomposition.
 * It then hands that path and an optional hex color to onSave. The add dialog builds its path the
 * same way, but adds a parent only for VIP users. The delete dialog only picks a message and
 * forwards the button clicks. All storage is left to the callers, and the dialogs share nothing
 * but the read-only color palette.
 */
package com.almevio.android.ui.tag

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.TagInfo

// 25 colors: 5 per group
private val COLOR_PALETTE = listOf(
    "蓝色" to listOf(
        TagColorOption("#DBEAFE", Color(0xFFDBEAFE)),
        TagColorOption("#93C5FD", Color(0xFF93C5FD)),
        TagColorOption("#3B82F6", Color(0xFF3B82F6)),
        TagColorOption("#1D4ED8", Color(0xFF1D4ED8)),
        TagColorOption("#1E3A8A", Color(0xFF1E3A8A)),
    ),
    "绿色" to listOf(
        TagColorOption("#D1FAE5", Color(0xFFD1FAE5)),
        TagColorOption("#6EE7B7", Color(0xFF6EE7B7)),
        TagColorOption("#10B981", Color(0xFF10B981)),
        TagColorOption("#059669", Color(0xFF059669)),
        TagColorOption("#065F46", Color(0xFF065F46)),
    ),
    "红/粉" to listOf(
        TagColorOption("#FEE2E2", Color(0xFFFEE2E2)),
        TagColorOption("#FCA5A5", Color(0xFFFCA5A5)),
        TagColorOption("#EF4444", Color(0xFFEF4444)),
        TagColorOption("#DC2626", Color(0xFFDC2626)),
        TagColorOption("#9F1239", Color(0xFF9F1239)),
    ),
    "橙/黄" to listOf(
        TagColorOption("#FEF9C3", Color(0xFFFEF9C3)),
        TagColorOption("#FDE68A", Color(0xFFFDE68A)),
        TagColorOption("#F59E0B", Color(0xFFF59E0B)),
        TagColorOption("#D97706", Color(0xFFD97706)),
        TagColorOption("#EA580C", Color(0xFFEA580C)),
    ),
    "紫色" to listOf(
        TagColorOption("#EDE9FE", Color(0xFFEDE9FE)),
        TagColorOption("#C4B5FD", Color(0xFFC4B5FD)),
        TagColorOption("#8B5CF6", Color(0xFF8B5CF6)),
        TagColorOption("#7C3AED", Color(0xFF7C3AED)),
        TagColorOption("#5B21B6", Color(0xFF5B21B6)),
    ),
)

/**
 * Edit a tag's name, parent, and color.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditTagDialog(
    tag: TagInfo,
    allTags: List<TagInfo>,
    onSave: (newName: String, newColor: String?) -> Unit,
    onDismiss: () -> Unit,
) {
    // tag.name is the full path, and it is the value later compared against to detect a rename or
    // a move.
    val fullPath = tag.name
    val parts = fullPath.split("/")
    // For example, "work/proj/x" splits into [work, proj, x], giving parent "work/proj" and leaf
    // "x". A root tag "work" gives parent "", which the code treats as the root.
    val initialParentPath = if (parts.size > 1) parts.dropLast(1).joinToString("/") else ""

    // These states are remembered without keys, so they are seeded only when the dialog first
    // enters composition. Passing a different tag to a dialog that is already showing does not
    // reset them.
    var newName by remember { mutableStateOf(parts.last()) }
    var parentPath by remember { mutableStateOf(initialParentPath) }
    // A null color means the tag has no color. Both this state and onSave use null in that sense.
    var selectedColor by remember { mutableStateOf(tag.color) }
    var parentExpanded by remember { mutableStateOf(false) }

    // Parent options: root + existing tags of at most two levels (excluding self and descendants)
    val parentOptions = remember(allTags, fullPath) {
        // The slash in the prefix check matters: for self "a/b" it excludes "a/b/c" but keeps
        // "a/bc". Removing self and its descendants stops the tag from being moved under itself.
        // Only paths of one or two segments are offered. The empty root option sorts first.
        val self = fullPath
        val descendants = allTags
            .filter { it.name.startsWith("$self/") && it.name != self }
            .map { it.name }
            .toSet()
        (listOf("") + allTags
            .filter { it.name != self && it.name !in descendants && it.name.split("/").size < 3 }
            .map { it.name })
            .sorted()
    }

    // The check runs on the untrimmed input and tests blank before slash, so "  " reports the
    // empty-name message. A non-null value disables the save button and marks the field as an
    // error.
    val nameError = when {
        newName.isBlank() -> "标签名不能为空"
        newName.contains("/") -> "标签名不能包含 /"
        else -> null
    }

    // Only the leaf is trimmed, because parentPath always comes from an existing tag name or "".
    // For example, parent "a" and name " b " give "a/b".
    val newFullPath = if (parentPath.isEmpty()) newName.trim() else "$parentPath/${newName.trim()}"
    val findLevel = newFullPath.split("/").size
    // The label is the segment count of the rebuilt path: 1 and 2 get their own labels, and any
    // other count gets the third-level label.
    val levelLabel = when (findLevel) { 1 -> "一级标签"; 2 -> "二级标签"; else -> "三级标签" }
    // Saving stays disabled until the path or the color differs from the original. Renaming a leaf
    // back to its old value turns this false again.
    val hasChanges = newFullPath != fullPath || selectedColor != tag.color

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("编辑标签", fontWeight = FontWeight.SemiBold)
                Surface(shape = RoundedCornerShape(4.dp), color = Color(0xFFEFF6FF)) {
                    Text(levelLabel)
                }
            }
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Name
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("标签名称", fontSize = 12.sp, fontWeight = FontWeight.Medium, color = Color(0xFF6B7280))
                    OutlinedTextField(value = newName, onValueChange = { newName = it }, modifier = Modifier.fillMaxWidth(), placeholder = { }, isError = nameError != null, singleLine = true)
                    if (nameError != null) Text(nameError, fontSize = 11.sp, color = MaterialTheme.colorScheme.error)
                }

                // Parent
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("父标签（调整层级关系）", fontSize = 12.sp, fontWeight = FontWeight.Medium, color = Color(0xFF6B7280))
                    ExposedDropdownMenuBox(expanded = parentExpanded, onExpandedChange = { parentExpanded = it }) {
                        // The field is read-only, so parentPath changes only through the menu
                        // items below.
                        OutlinedTextField(value = parentPath, onValueChange = { }, modifier = Modifier.menuAnchor().fillMaxWidth(), readOnly = true, singleLine = true)
                        ExposedDropdownMenu(expanded = parentExpanded, onDismissRequest = { parentExpanded = false }) {
                            for (option in parentOptions) {
                                // Picking an option stores it as the new parent and closes the
                                // menu. The level label and the save state then recompute from
                                // newFullPath.
                                DropdownMenuItem(text = { Text(option) }, onClick = { parentPath = option; parentExpanded = false })
                            }
                        }
                    }
                }

                // Color
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("标签颜色", fontSize = 12.sp, fontWeight = FontWeight.Medium, color = Color(0xFF6B7280))
                    // Each palette group is drawn as one row: the group label, then its five dots.
                    for ((groupName, groupColors) in COLOR_PALETTE) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(groupName, fontSize = 11.sp, color = Color(0xFF9CA3AF), modifier = Modifier.width(34.dp))
                            for (cc in groupColors) {
                                // The comparison ignores case, so a stored "#3b82f6" still marks
                                // the palette's "#3B82F6" as selected.
                                val sel = selectedColor?.equals(cc.hex, ignoreCase = true) == true
                                // Tapping the selected dot clears the color to null. Tapping any
                                // other dot stores that palette hex, in its uppercase form.
                                ColorDot(cc.color, sel) { selectedColor = if (sel) null else cc.hex }
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The clear action appears only while a color is selected. It sets the color to
                // null, which onSave passes on as "no color".
                if (selectedColor != null) TextButton(onClick = { selectedColor = null }) { }
                // "No color" is passed as null, which the caller takes as removing the colour.
                Button(onClick = { onSave(newFullPath, selectedColor) }, enabled = nameError == null && newName.isNotBlank() && hasChanges) { }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { } },
    )
}

@Composable
private fun ColorDot(color: Color, isSelected: Boolean, onClick: () -> Unit) {
    // A dark ring is added only around the selected dot, on top of the check mark.
    val borderMod = if (isSelected) Modifier.border(2.dp, Color(0xFF374151), CircleShape) else Modifier
    // This weights the 0–1 channel values with the BT.601 luma coefficients. #FEF9C3 gives about
    // 0.96, above 0.6, so its check is drawn dark. #1E3A8A gives about 0.23, so its check is
    // white.
    val brightness = color.red * 0.299f + color.green * 0.587f + color.blue * 0.114f
    // The clip comes before the background, so the fill and the border are drawn as a 26dp circle
    // rather than a square.
    Box(
        modifier = Modifier
            .size(26.dp).clip(CircleShape).background(color)
            .then(borderMod).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (isSelected) {
            // The check has no content description; only the selected dot shows it.
            Icon(Icons.Default.Check, null, Modifier.size(14.dp),
                tint = if (brightness > 0.6f) Color(0xFF1F2937) else Color.White)
        }
    }
}

/**
 * Create a new tag. VIP users can select parent; free users always create level-1.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddTagDialog(
    allTags: List<TagInfo>,
    isVip: Boolean = false,
    onConfirm: (newTagName: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Every opening starts with an empty name and the root as parent, so nothing is carried over
    // from an earlier use.
    var tagName by remember { mutableStateOf("") }
    var parentPath by remember { mutableStateOf("") }
    var parentExpanded by remember { mutableStateOf(false) }

    // Unlike the edit dialog, nothing needs to be excluded here, because the tag does not exist
    // yet. Only paths of one or two segments, plus the root "", are offered, so a new tag is at
    // most three levels deep.
    val parentOptions = remember(allTags) {
        (listOf("") + allTags.filter { it.name.split("/").size < 3 }.map { it.name }).sorted()
    }

    // These are the same validation rules and order as in the edit dialog.
    val nameError = when {
        tagName.isBlank() -> "标签名不能为空"
        tagName.contains("/") -> "标签名不能包含 /"
        else -> null
    }

    // The parent is added only for VIP users with a non-empty parent. For example, VIP with parent
    // "a" and name " b " gives "a/b". Non-VIP users always get the trimmed name alone, at level
    // one.
    val fullPath = if (isVip && parentPath.isNotEmpty()) "$parentPath/${tagName.trim()}" else tagName.trim()

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // Name
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("标签名称", fontSize = 12.sp, fontWeight = FontWeight.Medium, color = Color(0xFF6B7280))
                    OutlinedTextField(value = tagName, onValueChange = { tagName = it }, modifier = Modifier.fillMaxWidth(), placeholder = { }, isError = nameError != null, singleLine = true)
                    if (nameError != null) Text(nameError, fontSize = 11.sp, color = MaterialTheme.colorScheme.error)
                }

                // Parent tag — VIP only
                if (isVip) {
                    // The parent picker is composed only for VIP users, so parentPath can change
                    // only on that path.
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("父标签（留空创建一级标签）", fontSize = 12.sp, fontWeight = FontWeight.Medium, color = Color(0xFF6B7280))
                        ExposedDropdownMenuBox(expanded = parentExpanded, onExpandedChange = { parentExpanded = it }) {
                            OutlinedTextField(value = parentPath, onValueChange = { }, modifier = Modifier.menuAnchor().fillMaxWidth(), readOnly = true, singleLine = true)
                            ExposedDropdownMenu(expanded = parentExpanded, onDismissRequest = { parentExpanded = false }) {
                                for (option in parentOptions) {
                                    DropdownMenuItem(text = { Text(option) }, onClick = { parentPath = option; parentExpanded = false })
                                }
                            }
                        }
                    }
                } else {
                    // Non-VIP: no parent selection
                    Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFFFFF9E6)) { }
                }

                // Preview
                if (tagName.isNotBlank() && nameError == null) {
                    // The preview shows exactly the string onConfirm will receive. It appears only
                    // while the name is valid, which also matches when the confirm button is
                    // enabled.
                    Surface(shape = RoundedCornerShape(6.dp), color = Color(0xFFF3F4F6)) {
                        Text(fullPath, Modifier.padding(horizontal = 8.dp, vertical = 6.dp), fontSize = 11.sp, color = Color(0xFF6B7280))
                    }
                }
            }
        },
        confirmButton = { Button(onClick = { onConfirm(fullPath) }, enabled = nameError == null && tagName.isNotBlank()) { } },
        dismissButton = { TextButton(onClick = onDismiss) { } },
    )
}

/**
 * The dialog only asks for confirmation. hasChildren chooses between the two message texts, and
 * any actual deletion, including of child tags, is done by the onConfirm caller.
 */
@Composable
fun DeleteTagConfirmDialog(
    tagPath: String, hasChildren: Boolean,
    onConfirm: () -> Unit, onDismiss: () -> Unit,
) {
    // Tapping outside the dialog and the dismiss button both call onDismiss. The confirm button
    // uses the theme's error color to mark the action as destructive.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { },
        title = { },
        text = {
            Text(
                if (hasChildren) {
                    "确定删除「$tagPath」及其所有子标签吗？\n\n此操作不可撤销，历史记录中的标签不会被清除。"
                } else {
                    "确定删除标签「$tagPath」吗？\n\n此操作不可撤销，历史记录中的标签不会被清除。"
                },
            )
        },
        confirmButton = {
            Button(onConfirm, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) { }
        },
        dismissButton = { TextButton(onDismiss) { } },
    )
}
