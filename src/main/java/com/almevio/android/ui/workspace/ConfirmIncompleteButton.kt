/*
 * Text button that confirms the current record as not completed through the store when tapped.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class ConfirmIncompleteButton(
    private val store: MobileOpenRecordStore,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // A new ConfirmIncompleteAction is created on each recomposition, and it wraps the same
        // store.
        TextButton(
            onClick = ConfirmIncompleteAction(this.store),
        ) {
            Text("未完成")
        }
    }
}
