/*
 * Closes the abandon prompt by clearing its flag. Unlike the start, resume and discard buttons, it
 * stays enabled while the store is busy.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class CancelButton(
    private val abandon: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { abandon.value = false },
        ) { CancelLabel() }
    }
}
