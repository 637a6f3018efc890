/*
 * Draws the content of the stop button from isSaving, showing a small spinner while the flag is
 * true and a stop icon otherwise. This is the same isSaving state that the end-focus actions pass
 * to endFocus.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class StopFocusIcon(
    private val isSaving: MutableState<Boolean>,
) {

    @Composable
    operator fun RowScope.invoke() {
        // Reading isSaving.value here subscribes the content to the flag, so it switches on every
        // change. The spinner is 24.dp against the icon's 32.dp, and only the icon has a
        // contentDescription.
        if (isSaving.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Icon(
                imageVector = Icons.Default.Stop,
                contentDescription = "停止",
                modifier = Modifier.size(32.dp),
                tint = Color.White,
            )
        }
    }
}
