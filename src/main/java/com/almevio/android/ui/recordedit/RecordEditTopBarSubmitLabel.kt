/*
 * Draws the save button's content from a submitting flag fixed at construction: a 16 dp spinner
 * while submitting, otherwise the label text.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Content of the record-edit top-bar "保存" `Button` slot (shows a spinner or label). */
internal class RecordEditTopBarSubmitLabel(
    private val isSubmitting: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        with(scope) {
            // While submitting, the spinner replaces the text entirely rather than sitting beside
            // it, and both branches use white so the two states keep one colour.
            if (isSubmitting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            } else {
                Text("保存", color = Color.White)
            }
        }
    }
}
