/*
 * Renders the tag tree node at a given index of items as a TagTreeNodeRow. Its expanded flag comes
 * from expandedPaths, and each row callback is an action object given the node plus the shared
 * states it may change. The callbacks are toggle expansion, edit, delete and archive. Each is
 * remembered per row, so recompositions of the same node reuse the same instances.
 */
package com.almevio.android.ui.tag

/** 标签树列表中单个节点的 item 内容. */
internal class TagNodeItemContent(
    private val items: List<FlatTagNode>,
    private val expandedPaths: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Boolean>,
    private val selectedTag: androidx.compose.runtime.MutableState<com.almevio.android.data.model.TagInfo?>,
    private val showEditDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val showDeleteConfirm: androidx.compose.runtime.MutableState<Boolean>,
    private val tagToArchive: androidx.compose.runtime.MutableState<String?>,
    private val showArchiveConfirm: androidx.compose.runtime.MutableState<Boolean>,
) : @androidx.compose.runtime.Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        val node = items[index]
        // A path missing from expandedPaths counts as expanded. For example, with an empty map,
        // every node gets isExpanded = true until toggled.
        val nodeExpanded = expandedPaths[node.fullPath] ?: true
        // Each remember is keyed on the node and the states its action captures. Showing another
        // node at this index builds fresh actions instead of reusing ones bound to the old node.
        val toggleExpanded = androidx.compose.runtime.remember(expandedPaths, node) {
            ToggleExpandedAction(expandedPaths, node)
        }
        val showEdit = androidx.compose.runtime.remember(selectedTag, node, showEditDialog) {
            EditTagAction(node, selectedTag, showEditDialog)
        }
        val showDelete = androidx.compose.runtime.remember(selectedTag, node, showDeleteConfirm) {
            DeleteTagAction(node, selectedTag, showDeleteConfirm)
        }
        val confirmArchive = androidx.compose.runtime.remember(tagToArchive, node, showArchiveConfirm) {
            ArchiveTagAction(node, tagToArchive, showArchiveConfirm)
        }
        TagTreeNodeRow(
            node = node,
            isExpanded = nodeExpanded,
            onToggleExpand = toggleExpanded,
            onEdit = showEdit,
            onDelete = showDelete,
            onArchive = confirmArchive,
        )
    }
}
