/*
 * 快捷按钮管理面板：列出按钮（非会员只能编辑前 4 个）、新增、编辑（名称、图标、标签、时间段）、删除确认；
 * 以及按钮行 QuickButtonManageItem、图标选择 IconPickerDialog。
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.almevio.android.data.model.QuickButton
import com.almevio.android.ui.theme.primary

/** 图标选择器的表情分类 */
internal val emojiCategories: Map<String, List<String>> = linkedMapOf(
    "常用" to listOf("📌", "⭐", "🔥", "✅", "💡", "🎯", "⏰", "📝"),
    "工作" to listOf("💼", "💻", "📊", "📞", "📧", "🗂", "🧠", "📚"),
    "生活" to listOf("🍚", "☕", "🛏", "🚿", "🧹", "🛒", "🚗", "🏠"),
    "运动" to listOf("🏃", "🚴", "🏊", "🧘", "🏋", "⚽", "🏀", "🚶"),
    "娱乐" to listOf("🎮", "🎬", "🎵", "📺", "📖", "🎨", "✈", "🎉")
)

/**
 * Shows the quick buttons in a bottom sheet and drives editing through three remembered states: a
 * non-null editingButton opens the edit dialog and a non-null showDeleteConfirm opens the delete
 * confirmation. The edit dialog's result goes to onAddQuickButton when its id is null and to
 * onEditQuickButton otherwise, and editingButton is then cleared. The row list is built by
 * manageSheetButtonList, which receives these same state holders.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuickButtonManageSheet(
    quickButtons: List<QuickButton>,
    isVIP: Boolean,
    availableTags: List<String>,
    tagColors: Map<String, String>,
    onDismiss: () -> Unit,
    onUpgradeClick: () -> Unit,
    onAddQuickButton: (QuickButton) -> Unit,
    onEditQuickButton: (QuickButton) -> Unit,
    onDeleteQuickButton: (Int) -> Unit
) {
    // Starts at -1, and the add button sets it back to -1 before opening the editor. Its other
    // readers and writers are inside manageSheetButtonList, which is given this holder.
    val editingIndexState = remember { mutableStateOf(-1) }
    // Holds the button being edited or added. A non-null value composes QuickButtonEditDialog
    // below, and both dialog callbacks set it back to null.
    val editingButton = remember { mutableStateOf<QuickButton?>(null) }
    // Holds the button awaiting deletion. A non-null value composes the confirmation AlertDialog,
    // whose title line reads the name from it.
    val showDeleteConfirm = remember { mutableStateOf<QuickButton?>(null) }
    // Rebuilt on every recomposition from the current list. Each entry pairs a button with its
    // position in quickButtons and a flag that is true when the button has an id. For example,
    // [a(id=null), b(id=5)] becomes (0,false,a) and (1,true,b).
    val displayButtons = quickButtons.mapIndexed { index, button -> DisplayButtonItem(index, button.id != null, button) }

    // The edit and delete dialogs are declared after this call, outside the sheet's content
    // lambda. They are composed beside the sheet rather than inside its column.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("管理快捷按钮", fontSize = 18.sp)
                IconButton(onClick = onDismiss, content = ComposableSingletonsQuickButtonManageSheet.closeIcon)
            }
            // Shown only to non-VIP users, and tapping the note calls onUpgradeClick.
            if (!isVIP) {
                Text(
                    "免费版可编辑前 4 个按钮，升级会员解锁全部",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.clickable(onClick = onUpgradeClick)
                )
            }
            // The list height is capped at 420dp so the add button below stays on screen. The
            // shared states are passed in so a row can open the editor or the delete confirmation.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                content = manageSheetButtonList(displayButtons, isVIP, onUpgradeClick, editingIndexState, editingButton, showDeleteConfirm)
            )
            // Opens the editor with a fresh QuickButton whose sortOrder equals the current count.
            // For example, when six buttons exist the new one gets sortOrder 6.
            TextButton(
                onClick = {
                    editingIndexState.value = -1
                    editingButton.value = QuickButton(sortOrder = quickButtons.size)
                },
                modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)
            ) {
                Text("＋ 添加快捷按钮", color = primary)
            }
        }
    }

    // The dialog leaves composition whenever editingButton becomes null. Its remembered fields are
    // therefore seeded again from the next button it is opened with.
    editingButton.value?.let { button ->
        QuickButtonEditDialog(
            button = button,
            availableTags = availableTags,
            onDismiss = { editingButton.value = null },
            onConfirm = { edited ->
                if (edited.id == null) onAddQuickButton(edited) else onEditQuickButton(edited)
                editingButton.value = null
            }
        )
    }

    // Both cancel paths go through manageSheetDismissDelete with the pending-button state. The
    // confirm button goes through manageSheetConfirmDelete, which is also handed
    // onDeleteQuickButton.
    if (showDeleteConfirm.value != null) {
        AlertDialog(
            onDismissRequest = manageSheetDismissDelete(showDeleteConfirm),
            title = { Text("删除快捷按钮") },
            text = { Text("确定删除「${showDeleteConfirm.value?.name}」吗？") },
            confirmButton = {
                TextButton(onClick = manageSheetConfirmDelete(showDeleteConfirm, onDeleteQuickButton)) {
                    Text("删除", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = manageSheetDismissDelete(showDeleteConfirm)) { Text("取消") }
            }
        )
    }
}

/**
 * Draws one manage row: icon, name, an optional detail line, and trailing actions. The whole row
 * is clickable and calls onEdit whether or not isLocked is set. The trailing icons change with the
 * lock and isCustom flags.
 */
@Composable
internal fun QuickButtonManageItem(
    item: DisplayButtonItem,
    isLocked: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onEdit).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(item.button.icon, fontSize = 22.sp)
        Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(item.button.name)
            val detail = listOfNotNull(
                if (item.button.startTime.isNotBlank() && item.button.endTime.isNotBlank()) "${item.button.startTime}-${item.button.endTime}" else null,
                item.button.tags.takeIf { it.isNotEmpty() }?.joinToString(" ") { "#$it" }
            ).joinToString("  ")
            if (detail.isNotEmpty()) Text(detail, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // A locked row shows only the lock icon instead of the edit and delete buttons. Its
        // row-level click still calls onEdit.
        if (isLocked) {
            Icon(Icons.Default.Lock, contentDescription = "会员解锁", tint = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "编辑") }
            // The delete button appears only for unlocked items whose isCustom flag is true.
            if (item.isCustom) {
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "删除") }
            }
        }
    }
}

/** 新增/编辑一个快捷按钮 */
@Composable
private fun QuickButtonEditDialog(
    button: QuickButton,
    availableTags: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (QuickButton) -> Unit
) {
    // These are local working copies of the button's fields. They reach onConfirm only through the
    // Save button, and Cancel or dismiss discards them.
    val name = remember { mutableStateOf(button.name) }
    val icon = remember { mutableStateOf(button.icon) }
    // Tags are held as a Set so a chip toggle is a plain add or remove and duplicates collapse. On
    // save the set is turned back into a list.
    val tags = remember { mutableStateOf(button.tags.toSet()) }
    val startTime = remember { mutableStateOf(button.startTime) }
    val endTime = remember { mutableStateOf(button.endTime) }
    val showIconPicker = remember { mutableStateOf(false) }

    // The title depends on whether the incoming button has an id. Save is enabled only while the
    // name is non-blank. It copies the button with the name and both times trimmed. useTimeRange
    // is set true only when both time fields are non-blank.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (button.id == null) "添加快捷按钮" else "编辑快捷按钮") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Tapping the current icon opens IconPickerDialog, composed at the end of this
                    // function.
                    TextButton(onClick = { showIconPicker.value = true }) { Text(icon.value, fontSize = 24.sp) }
                    OutlinedTextField(value = name.value, onValueChange = { name.value = it }, label = { Text("名称") }, singleLine = true)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The time fields are free text. The only processing before saving is
                    // trimming, so no HH:mm format is enforced here.
                    OutlinedTextField(
                        value = startTime.value, onValueChange = { startTime.value = it },
                        label = { Text("开始 HH:mm") }, singleLine = true, modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = endTime.value, onValueChange = { endTime.value = it },
                        label = { Text("结束 HH:mm") }, singleLine = true, modifier = Modifier.weight(1f)
                    )
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Only the first eight available tags get chips. A tag already on the button
                    // but outside those eight stays selected and is saved, but cannot be toggled
                    // here. Each chip click adds or removes its tag from the set.
                    availableTags.take(8).forEach { tag ->
                        FilterChip(
                            selected = tag in tags.value,
                            onClick = { tags.value = if (tag in tags.value) tags.value - tag else tags.value + tag },
                            label = { Text(tag, fontSize = 12.sp) }
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(
                        button.copy(
                            name = name.value.trim(),
                            icon = icon.value,
                            tags = tags.value.toList(),
                            startTime = startTime.value.trim(),
                            endTime = endTime.value.trim(),
                            useTimeRange = startTime.value.isNotBlank() && endTime.value.isNotBlank()
                        )
                    )
                },
                enabled = name.value.isNotBlank()
            ) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )

    // The picker writes the chosen emoji straight into the icon state. Its onDismiss clears the
    // flag.
    if (showIconPicker.value) {
        IconPickerDialog(
            currentIcon = icon.value,
            onIconSelected = { icon.value = it },
            onDismiss = { showIconPicker.value = false }
        )
    }
}

/**
 * Shows a dialog with one tab per emojiCategories key and a four-column grid of that category's
 * emoji. The grid cells come from categoryGrid, which is given the selected-category state, the
 * current icon and both callbacks.
 */
@Composable
fun IconPickerDialog(
    currentIcon: String,
    onIconSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Starts on the first key. Because emojiCategories is a linkedMapOf, the keys keep their
    // declared order, which is also the tab order.
    val selectedCategory = remember { mutableStateOf(emojiCategories.keys.first()) }
    Dialog(onDismissRequest = onDismiss) {
        androidx.compose.material3.Surface(shape = MaterialTheme.shapes.large) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("选择图标", fontSize = 16.sp)
                    IconButton(onClick = onDismiss, content = ComposableSingletonsIconPickerDialog.closeIcon)
                }
                val keys = emojiCategories.keys.toList()
                // indexOf always finds the selection, because the state is set only to keys taken
                // from the same map.
                ScrollableTabRow(selectedTabIndex = keys.indexOf(selectedCategory.value), edgePadding = 0.dp) {
                    keys.forEach { key ->
                        Tab(selected = key == selectedCategory.value, onClick = { selectedCategory.value = key }, text = { Text(key) })
                    }
                }
                // The grid is capped at 320dp tall, so longer categories scroll inside the dialog.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    modifier = Modifier.heightIn(max = 320.dp).padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    categoryGrid(selectedCategory, currentIcon, onIconSelected, onDismiss)
                }
            }
        }
    }
}
