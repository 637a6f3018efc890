/*
 * Composable body for an exposed dropdown menu box that picks a parent tag. A read-only field
 * shows the current choice and anchors the menu. Each option row writes its value into the shared
 * parent state and then closes the menu. This class reads and clears the expanded flag but never
 * sets it to true.
 */
package com.almevio.android.ui.tag

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * 父标签下拉菜单内容：只读输入框展示当前父标签，菜单展示选项并更新选中值。
 */
private class ParentDropdownContent(
    private val parentMenuExpanded: MutableState<Boolean>,
    private val selectedParent: MutableState<String>,
    private val parentOptions: List<String>
) : @Composable (ExposedDropdownMenuBoxScope) -> Unit {
    @Composable
    override fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // with(scope) is required because menuAnchor and ExposedDropdownMenu are members of the
        // box scope.
        with(scope) {
            // An empty string means no parent: "" shows the top-level placeholder, and "A" shows
            // "A".
            val selectedLabel = if (selectedParent.value.isEmpty()) "（一级标签，无父标签）" else selectedParent.value
            // onValueChange does nothing because the field is read-only; menuAnchor places the
            // menu against this field.
            OutlinedTextField(
                value = selectedLabel,
                onValueChange = {},
                modifier = Modifier.fillMaxWidth().menuAnchor(),
                readOnly = true,
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = parentMenuExpanded.value)
                }
            )
            ExposedDropdownMenu(
                expanded = parentMenuExpanded.value,
                onDismissRequest = { parentMenuExpanded.value = false }
            ) {
                // Options keep their given order, an empty option selects top level, and duplicate
                // entries appear as separate rows.
                parentOptions.forEach { option ->
                    DropdownMenuItem(
                        text = {
                            Text(text = if (option.isEmpty()) "（一级标签，无父标签）" else option)
                        },
                        onClick = {
                            selectedParent.value = option
                            parentMenuExpanded.value = false
                        }
                    )
                }
            }
        }
    }
}
