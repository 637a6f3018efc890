/*
 * Semantics block labelling the next-day control for screen readers.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object NextDayDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // A literal, so unchanged under any device locale.
        semantics.contentDescription = "后一天"
    }
}
