package com.almevio.android.ui.workspace

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus

// 展开的子任务列表和新增行。
internal class MobileTaskCardContent(
    private val row: MobileTaskRow,
    private val state: MobileTasksState,
    private val colors: ColorScheme,
    private val onToggle: (Todo) -> Unit,
    private val onChild: (Todo) -> Unit,
    private val onDeleteChild: (Todo) -> Unit,
    private val onFocus: (Todo) -> Unit,
    private val adding: Boolean,
    private val newSub: String,
    private val onAddSub: () -> Unit,
    private val onNewSub: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
Column(
        modifier = Modifier.padding(horizontal = miniDp(26), vertical = miniDp(6)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 待确认删除的子任务 id
        val pendingDelete = remember(row.key) { mutableStateOf<Int?>(null) }

        row.children.forEach { child ->
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = child.safeStatus == TodoStatus.COMPLETED, onCheckedChange = { onToggle(child) }, enabled = !state.busy.contains(child.id))
                // The weight makes the title fill the width left by the buttons. The vertical
                // padding enlarges the area that opens the child through onChild.
                Text(
                    text = child.title,
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = { onChild(child) })
                        .padding(horizontal = 0.dp, vertical = 12.dp),
                    fontSize = miniSp(14 * 2),
                    textDecoration = if (child.safeStatus == TodoStatus.COMPLETED) TextDecoration.LineThrough else null
                )
                // For example, tapping delete on child id 7 sets pendingDelete to 7. Only that row
                // then swaps its focus and delete buttons for confirm and cancel. Confirm calls
                // onDeleteChild and then clears the pending id; cancel only clears it.
                if (pendingDelete.value == child.id) {
TextButton(onClick = { onDeleteChild(child); pendingDelete.value = null }, enabled = !state.busy.contains(child.id), contentPadding = PaddingValues(horizontal = 6.dp, vertical = 2.dp)) {
Text("删除", color = colors.error)
}
TextButton(onClick = { pendingDelete.value = null }, contentPadding = PaddingValues(horizontal = 4.dp, vertical = 2.dp)) {
Text("取消")
}
                } else {
// The focus action is offered only for children that MobileWorkspaceRules.open accepts.
if (MobileWorkspaceRules.open(child)) {
TextButton(onClick = { onFocus(child) }, contentPadding = PaddingValues(4.dp)) {
Text("专注")
}
}
// This button deletes nothing. It records the child's id so the row switches to the confirmation
// buttons on the next composition.
IconButton(onClick = { pendingDelete.value = child.id }, modifier = Modifier.size(44.dp), enabled = !state.busy.contains(child.id)) {
Icon(Icons.Outlined.Delete, contentDescription = "删除 ${child.title}", tint = colors.onSurfaceVariant)
}
                }
            }
            // A divider follows every child, including the last one.
            Divider(thickness = 0.5.dp, color = colors.outlineVariant)
        }

        if (MobileTaskDetailRules.canAddChild(row.todo, state.all)) {
Row(modifier = Modifier.heightIn(min = 44.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
Icon(Icons.Outlined.Add, contentDescription = null, modifier = Modifier.size(miniDp(14 * 2 + 2)), tint = colors.primary)
Spacer(Modifier.width(miniDp(18)))
// The field is controlled: it shows newSub and reports edits through onNewSub. It is disabled
// while adding. The Done key submits only non-blank text, the same rule that shows the send
// button.
BasicTextField(value = newSub, onValueChange = onNewSub, modifier = Modifier.weight(1f).testTag("task-detail-new-child"), enabled = !adding, textStyle = TextStyle(color = colors.onSurface, fontSize = miniSp(14 * 2)), keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done), keyboardActions = KeyboardActions(onDone = { if (newSub.isNotBlank()) onAddSub() }), singleLine = true, decorationBox = { NewSubDecoration(newSub, colors)(it) })
// Whitespace-only text such as "  " counts as blank, so no send button appears and Done does
// nothing.
if (newSub.isNotBlank()) {
IconButton(onClick = onAddSub, enabled = !adding) {
Icon(Icons.Outlined.Check, contentDescription = "添加子任务", tint = colors.primary)
}
}
            }
        }
    }
    }
}

// 新增子任务输入框的装饰。
private class NewSubDecoration(
    private val newSub: String,
    private val colors: ColorScheme
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
// The decoration gets the same newSub, so the placeholder shows only while the field is empty. The
// empty container and the transparent container and indicator colours leave no background or
// underline. It always passes enabled = true, even while the field itself is disabled.
TextFieldDefaults.DecorationBox(value = newSub, innerTextField = innerTextField, enabled = true, singleLine = true, visualTransformation = VisualTransformation.None, interactionSource = remember { MutableInteractionSource() }, placeholder = { Text("添加子任务", color = colors.onSurfaceVariant) }, container = {}, contentPadding = PaddingValues(horizontal = 0.dp, vertical = 14.dp), colors = TextFieldDefaults.colors(focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent, disabledContainerColor = Color.Transparent, focusedTextColor = colors.onSurface, unfocusedTextColor = colors.onSurface, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent))
    }
}
