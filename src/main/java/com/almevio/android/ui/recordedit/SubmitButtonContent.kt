/*
 * Fills the save button with a white spinner while a submit is in flight, otherwise a white save
 * label.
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

/** RecordEditTopBar 保存按钮内容 */
internal class SubmitButtonContent(private val isSubmitting: Boolean) {
    /**
     * Requires a RowScope, matching a button's content slot.
     */
    @Composable context(_: RowScope)
    operator fun invoke() {
        // isSubmitting is fixed per instance, so this must be rebuilt when the submit state flips.
        if (isSubmitting) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text("保存", color = Color.White)
        }
    }
}
