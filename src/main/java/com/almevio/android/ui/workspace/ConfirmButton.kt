/*
 * A button that confirms completion by passing true to the store. It has no busy check, so it can
 * always be clicked.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

private class ConfirmButton(
    private val store: MobileOpenRecordStore,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { store.confirmCompletion(true) },
        ) { ConfirmLabel() }
    }
}
