/*
 * An empty semantics block. When used as the body of a semantics modifier, it adds no properties
 * to the node.
 */
package com.almevio.android.ui.me

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/** `semantics` modifier body; sets no properties. */
internal object MeScreenOverviewStatSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) { }
}
