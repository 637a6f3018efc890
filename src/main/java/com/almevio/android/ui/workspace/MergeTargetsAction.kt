/*
 * Click handler that asks MobileTagChronicleRules for merge targets for one tag, then either opens
 * target selection or posts a notice when there are none.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class MergeTargetsAction(
    private val name: String,
    private val state: State<MobileLibraryState>,
    private val action: MutableState<String?>,
    private val mergeNotice: MutableState<String?>,
    private val mergeSource: MutableState<String?>,
    private val mergeTargets: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        // A null snapshot or account becomes empty tag and archived lists, so the rules call still
        // runs.
        val account = state.value.snapshot?.account
        val targets = MobileTagChronicleRules.mergeTargets(
            account?.tags.orEmpty(),
            account?.archived.orEmpty(),
            name,
        )
        // The menu closes in both branches, but mergeSource and mergeTargets change only when
        // targets is non-empty; on an empty result they keep their old values.
        action.value = null
        if (targets.isEmpty()) {
            mergeNotice.value = "没有可合并的目标标签"
        } else {
            mergeSource.value = name
            mergeTargets.value = targets
        }
    }
}
