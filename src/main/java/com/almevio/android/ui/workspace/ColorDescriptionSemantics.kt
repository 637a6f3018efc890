/*
 * Semantics block that sets a color option's accessibility content description to a fixed prefix
 * followed by its hex string.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

private class ColorDescriptionSemantics(
    private val hex: String,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "\u9009\u62e9\u989c\u8272 $hex"
    }
}
