/*
 * Accessibility label for the bottom drag bar, telling screen readers that it adjusts the end
 * time.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object MobilePlanDragEndSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "拖动调整结束时间"
    }
}
