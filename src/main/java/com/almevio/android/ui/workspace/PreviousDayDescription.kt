/*
 * Semantics block labelling the previous-day control for screen readers.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object PreviousDayDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // A literal, so unchanged under any device locale.
        semantics.contentDescription = "前一天"
    }
}
