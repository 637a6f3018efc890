/*
 * Sets the accessibility content description "下一周" on a semantics block, so screen readers
 * announce the next-week control.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object WeekNextDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(
        semantics: SemanticsPropertyReceiver,
    ) {
        semantics.contentDescription = "下一周"
    }
}
