/*
 * Effect result that unregisters one autofill node from its tree on disposal.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillTree

private class AutofillNodeDisposer(
    private val tree: AutofillTree,
    private val node: AutofillNode,
) : DisposableEffectResult {
    override fun dispose() {
        // Removal is keyed by node id, so disposing twice or after the node is already gone
        // changes nothing.
        tree.children.remove(node.id)
    }
}
