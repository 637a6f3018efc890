/*
 * Text button that closes the VIP dialog through CloseVipDialogButtonAction.
 */
package com.almevio.android.ui.todo

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CloseVipDialogButton(
    private val showVipDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
    // Keyed on showVipDialog, so the same callback instance survives recomposition and is rebuilt
    // only when a different state object is passed in.
    val onClick = remember(showVipDialog) { CloseVipDialogButtonAction(showVipDialog) }
    TextButton(
        onClick = onClick,
        content = { androidx.compose.material3.Text("\u7a0d\u540e") }
    )
    }
}
