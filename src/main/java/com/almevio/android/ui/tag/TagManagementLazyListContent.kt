/*
 * Builds the tag management LazyColumn. It first adds one item per flattened tag node. Then, only
 * when archivedTags is non-empty, it adds a header item, followed by one item per archived tag
 * while showArchivedSection is true. The selection, dialog and restore states are not read here;
 * they are handed to the per-row content classes, which receive them for their row actions.
 */
package com.almevio.android.ui.tag

/** 标签管理页 LazyColumn 的内容:标签树节点,以及可折叠的归档区域. */
internal class TagManagementLazyListContent(
    private val flatNodes: androidx.compose.runtime.State<List<FlatTagNode>>,
    private val expandedPaths: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Boolean>,
    private val selectedTag: androidx.compose.runtime.MutableState<com.almevio.android.data.model.TagInfo?>,
    private val showEditDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val showDeleteConfirm: androidx.compose.runtime.MutableState<Boolean>,
    private val tagToArchive: androidx.compose.runtime.MutableState<String?>,
    private val showArchiveConfirm: androidx.compose.runtime.MutableState<Boolean>,
    private val archivedTags: androidx.compose.runtime.State<List<String>>,
    private val showArchivedSection: androidx.compose.runtime.MutableState<Boolean>,
    private val tagToRestore: androidx.compose.runtime.MutableState<String?>,
    private val showRestoreConfirm: androidx.compose.runtime.MutableState<Boolean>,
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    override fun invoke(lazyColumn: androidx.compose.foundation.lazy.LazyListScope) {
        // The node list is read once, so the count, the key and contentType adapters and the row
        // content all index the same list.
        val nodes = flatNodes.value
        // Node rows are keyed by FullPathOf. LazyColumn keys must be unique, so two nodes yielding
        // the same key would clash.
        val keySelector: ((FlatTagNode) -> Any)? = FullPathOf
        val ctSelector: (FlatTagNode) -> Any? = NullContentType
        lazyColumn.items(
            count = nodes.size,
            key = if (keySelector != null) ItemKeyAdapter(keySelector, nodes) else null,
            contentType = ItemContentTypeAdapter(ctSelector, nodes),
        ) { idx -> TagNodeItemContent(nodes, expandedPaths, selectedTag, showEditDialog, showDeleteConfirm, tagToArchive, showArchiveConfirm).invoke(this, idx) }
        // 归档区域
        if (archivedTags.value.isNotEmpty()) {
            // The header has a fixed key that shares the key space with node and archived keys. No
            // key produced by FullPathOf or ArchivedTagKeyPrefix may equal it.
            lazyColumn.item(key = "__archived_header__") {
                ArchivedTagsHeaderItem(showArchivedSection, archivedTags)(this)
            }
            // The header is shown whenever archived tags exist, but archived rows appear only
            // while the section is expanded.
            if (showArchivedSection.value) {
                // The archived list is read once here, so count, adapters and row content share
                // the same list.
                val archived = archivedTags.value
                // Archived row keys come from ArchivedTagKeyPrefix. They must not collide with
                // node keys or the header key, since all rows live in one LazyColumn.
                val archivedKey: ((String) -> Any)? = ArchivedTagKeyPrefix
                val archivedCt: (String?) -> Any? = NullContentType
                lazyColumn.items(
                    count = archived.size,
                    key = if (archivedKey != null) ArchivedItemKeyAdapter(archivedKey, archived) else null,
                    contentType = ArchivedItemContentTypeAdapter(archivedCt, archived),
                ) { idx -> ArchivedTagItemContent(archived, tagToRestore, showRestoreConfirm).invoke(this, idx) }
            }
        }
    }
}
