/*
 * Toggles a tree node's expanded state in a snapshot map keyed by the node's full path.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ToggleExpandedAction(
    private val expandedPaths: SnapshotStateMap<String, Boolean>,
    private val flatNode: FlatTagNode
) : Function0<Unit> {
    override operator fun invoke() {
        // Nodes without an entry count as expanded
        this.expandedPaths.put(
            this.flatNode.fullPath,
            !this.expandedPaths.getOrDefault(this.flatNode.fullPath, true)
        )
    }
}
