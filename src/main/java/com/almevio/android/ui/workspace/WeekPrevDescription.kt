/*
 * Sets the accessibility content description "上一周" on a semantics block, so screen readers
 * announce the previous-week control.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object WeekPrevDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(
        semantics: SemanticsPropertyReceiver,
    ) {
        semantics.contentDescription = "上一周"
    }
}
