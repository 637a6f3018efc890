/*
 * Text button whose click sets the shared abandoning flag to false, closing that prompt.
 */
package com.almevio.android.ui.todo

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AbandoningDismissButton(private val abandoning: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {
        val abandoning = abandoning
        // Keyed on the state object, so the click lambda survives recompositions and is rebuilt
        // only when a different MutableState is passed in.
        val hideLeaveFocusDialog: () -> Unit = remember(abandoning) { { abandoning.value = false } }
        TextButton(onClick = hideLeaveFocusDialog, content = { androidx.compose.material3.Text("继续专注") })
    }
}
