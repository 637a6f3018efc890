/*
 * Shows a button label that switches between an in-progress message and a prompt, depending on the
 * recognizing flag.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Label of the button that starts time recognition for the entered text.
@Composable
internal fun RowScope.RecognizingButtonText(
    recognizing: MutableState<Boolean>,
) {
    // Reading recognizing.value here makes the label recompose whenever the flag flips; the font
    // size comes from miniSp(23).
    Text(
        text = if (recognizing.value) "正在识别时间…" else "没写时间？智能识别一下 ›",
        fontSize = miniSp(23),
    )
}
