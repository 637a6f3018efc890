/*
 * Supplies the two dropdown entries for one open record as composable menu content. Both entries
 * first close the menu through the shared menu flag. The edit entry then hands the captured record
 * to onEdit. The discard entry only raises the discard flag, so the code that watches that flag
 * decides what happens next.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EditAndDiscardMenuContent(
    private val menu: MutableState<Boolean>,
    private val discard: MutableState<Boolean>,
    private val onEdit: (MobileOpenRecord) -> Unit,
    private val open: MobileOpenRecord,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        DropdownMenuItem(
            text = { Text("补录时间") },
            onClick = {
                menu.value = false
                onEdit(open)
            },
        )
        // Discarding calls no record handler here; it only sets discard to true.
        DropdownMenuItem(
            text = { Text("舍弃") },
            onClick = {
                menu.value = false
                discard.value = true
            },
        )
    }
}
