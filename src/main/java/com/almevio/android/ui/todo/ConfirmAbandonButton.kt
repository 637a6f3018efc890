/*
 * Red text button that runs ConfirmAbandonAction when tapped, ending the session and calling
 * onDismiss. The action is built anew on each recomposition, so it always holds the latest
 * onDismiss and context passed to this button.
 */
package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ConfirmAbandonButton(
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val isRunning: MutableState<Boolean>,
    private val abandoning: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
    TextButton(
        onClick = ConfirmAbandonAction(context, onDismiss, isRunning, abandoning),
        content = {
            androidx.compose.material3.Text(
                "\u653e\u5f03",
                color = androidx.compose.ui.graphics.Color(0xFFE53935)
            )
        }
    )
    }
}
