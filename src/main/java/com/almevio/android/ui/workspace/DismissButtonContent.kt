/*
 * Draws the dialog's dismiss button. Its click handler is remembered and keyed on the deleting
 * holder, so recomposition reuses the same callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DismissButtonContent(
    private val deleting: MutableState<MobileTaskRow?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = remember(deleting) { DismissDeletingAction(deleting) },
            content = dismissButtonLabel,
        )
    }
}
