/*
 * A single shared object that sets the content description of a semantics block to a fixed Chinese
 * label meaning "switch to weekly notes".
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object MobileImprintContentSwitchToWeeklyDescription : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "切换到周记"
    }
}
