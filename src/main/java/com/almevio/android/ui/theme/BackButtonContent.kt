/*
 * A composable lambda object that shows a back icon button and calls the supplied onBack callback
 * when tapped.
 */
package com.almevio.android.ui.theme

import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class BackButtonContent(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) {
            // The glyph is fixed at 22dp and has a content description for screen readers.
            TFIcon(TFGlyph.Back, contentDescription = "返回", modifier = Modifier.size(22.dp))
        }
    }
}
