/*
 * Renders a text button that closes the dialog by setting the shared showVIPSkinDialog state to
 * false; it changes no other state.
 */
package com.almevio.android.ui.todo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class CloseVipSkinButtonContent(
    private val showVIPSkinDialog: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        TextButton(onClick = { showVIPSkinDialog.value = false }) { Text("再想想") }
    }
}
