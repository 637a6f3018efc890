/*
 * 标签管理页（标签高级管理）：标签树与卡片两种视图、搜索、归档区，以及添加、编辑、删除、归档、恢复的对话框。
 * Built from the ui/tag pieces; the rows, the top bar, the tree builder and the small state helpers
 * those pieces call stand in this file.
 */
package com.almevio.android.ui.tag

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.TagInfo
import com.almevio.android.utils.TokenManager
import com.almevio.android.viewmodel.TagManagementViewModel
import java.text.Collator
import java.util.Locale

/**
 * The screen keeps all view and dialog state in local holders and passes those holders to the
 * ui/tag pieces. Reading and changing tags goes through TagManagementViewModel.
 */
@Composable
fun TagManagementScreen(viewModel: TagManagementViewModel, onBack: () -> Unit = TagManagementScreenNoOp) {
    // These are kept as State objects, not delegated properties, because several go on as State
    // (archivedTags to the list content) or are read through .value.
    val tagInfoList = viewModel.tagInfoList.collectAsState()
    val searchText = viewModel.searchText.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val errorMessage = viewModel.errorMessage.collectAsState()
    val archivedTags = viewModel.archivedTags.collectAsState()
    val context = LocalContext.current
    // VIP status is read once, on first composition, from the saved user. It is false when there
    // is no user and does not change while the screen stays.
    val isVip = remember { TokenManager(context).getUser()?.getActualVIPStatus() ?: false }

    // The screen starts in LIST mode, the tree view, until ToggleViewModeAction switches it.
    val viewMode = remember { mutableStateOf(TagViewMode.LIST) }
    val isSearchMode = remember { mutableStateOf(false) }
    // This maps a path to its expanded flag. A path with no entry counts as expanded because
    // flattenTagTree defaults to true, so every node starts open.
    val expandedPaths = remember { mutableStateMapOf<String, Boolean>() }
    // This is the tag that the edit and delete dialogs act on. Their dismiss actions receive it so
    // they can clear it.
    val selectedTag = remember { mutableStateOf<TagInfo?>(null) }
    val showAddTag = remember { mutableStateOf(false) }
    val showEditDialog = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // Archive and restore carry a path string rather than a TagInfo, and each pairs with its own
    // show flag.
    val tagToArchive = remember { mutableStateOf<String?>(null) }
    val showArchiveConfirm = remember { mutableStateOf(false) }
    val showArchivedSection = remember { mutableStateOf(false) }
    val tagToRestore = remember { mutableStateOf<String?>(null) }
    val showRestoreConfirm = remember { mutableStateOf(false) }

    // The tree is rebuilt only when the new list is not equal to the previous one, since remember
    // compares its key with equals.
    val tagTree = remember(tagInfoList.value) { buildTagTree(tagInfoList.value) }
    // derivedStateOf tracks the reads of expandedPaths inside flattenTagTree, so expanding or
    // collapsing a path recomputes the flat rows. Keying the remember on tagTree gives a fresh
    // derived state for each new tree.
    val flatNodes = remember(tagTree) { derivedStateOf { flattenTagTree(tagTree, expandedPaths) } }

    Scaffold(
        topBar = {
            TagManagementTopBar(
                viewMode = viewMode.value,
                isSearchMode = isSearchMode,
                onBack = onBack,
                onToggleViewMode = ToggleViewModeAction(viewMode),
                onSearchToggle = TagSearchToggleAction(SearchTextChangedAction(viewModel), isSearchMode),
                onAdd = ShowAddTagAction(showAddTag),
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The progress bar sits above the content and does not hide it while loading.
            if (isLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            // The search field shows only in search mode. Its text lives in the view model, and
            // every keystroke goes back through SearchTextChangedAction.
            if (isSearchMode.value) {
                OutlinedTextField(
                    value = searchText.value,
                    onValueChange = SearchTextChangedAction(viewModel),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                    placeholder = { Text("搜索标签") },
                    singleLine = true,
                )
            }
            // The error bar offers two actions: one clears the message and the other reloads
            // statistics, both through view-model actions.
            errorMessage.value?.let { message ->
                Row(
                    Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.errorContainer).padding(horizontal = 12.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(message, Modifier.weight(1f), color = MaterialTheme.colorScheme.onErrorContainer, fontSize = 13.sp)
                    TextButton(onClick = ClearErrorAction(viewModel)) { Text("知道了") }
                    TextButton(onClick = LoadTagStatisticsAction(viewModel)) { Text("重试") }
                }
            }
            when {
                // Search results take priority only when the search text is non-empty. An empty
                // search in search mode falls through to the current view mode.
                isSearchMode.value && searchText.value.isNotEmpty() -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = SearchResultsList(viewModel.getFilteredAndSortedTags(), selectedTag, showEditDialog, showDeleteConfirm, tagToArchive, showArchiveConfirm),
                )
                // Card mode gets only edit and delete callbacks. It has no archive action and no
                // archived section.
                viewMode.value == TagViewMode.CARD -> TagCardModeView(
                    tagTree = tagTree,
                    onEditClick = SelectTagAction(selectedTag, showEditDialog),
                    onDeleteClick = ShowDeleteConfirmAction(selectedTag, showDeleteConfirm),
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = TagManagementLazyListContent(flatNodes, expandedPaths, selectedTag, showEditDialog, showDeleteConfirm, tagToArchive, showArchiveConfirm, archivedTags, showArchivedSection, tagToRestore, showRestoreConfirm),
                )
            }
        }
    }

    // The dialog closes only through the callback handed to addTag, so it stays open while the add
    // runs and stays open if that callback is never called.
    if (showAddTag.value) {
        AddTagDialog(
            allTags = tagInfoList.value,
            isVip = isVip,
            onConfirm = { path -> viewModel.addTag(path) { showAddTag.value = false } },
            onDismiss = AddTagDismissAction(showAddTag),
        )
    }
    // The selection is copied into a local val so the null checks can smart-cast it. Both the edit
    // and delete dialogs use this copy.
    val selected = selectedTag.value
    if (showEditDialog.value && selected != null) {
        // Save passes the old name with the new path and colour. The same dismiss action closes
        // the dialog and clears the selection once the view model calls back.
        EditTagDialog(
            tag = selected,
            allTags = tagInfoList.value,
            onSave = { newPath, color ->
                viewModel.saveTagEdit(selected.name, newPath, color, EditDialogDismissAction(showEditDialog, selectedTag))
            },
            onDismiss = EditDialogDismissAction(showEditDialog, selectedTag),
        )
    }
    // The delete confirm needs both its flag and a selected tag, so setting only the flag shows
    // nothing.
    if (showDeleteConfirm.value && selected != null) {
        DeleteTagConfirmDialog(
            tagPath = selected.name,
            hasChildren = tagInfoList.value.any { it.name.startsWith("${selected.name}/") },
            onConfirm = { viewModel.deleteTag(selected.name, DeleteConfirmDismissAction(showDeleteConfirm, selectedTag)) },
            onDismiss = DeleteConfirmDismissAction(showDeleteConfirm, selectedTag),
        )
    }
    // The dialog text reads tagToArchive at display time. The confirm action also receives
    // showArchivedSection along with the archive state.
    if (showArchiveConfirm.value) {
        AlertDialog(
            onDismissRequest = ArchiveCancelAction(showArchiveConfirm, tagToArchive),
            title = { Text("归档标签") },
            text = { Text("确定归档「${tagToArchive.value}」及其子标签吗？归档后可在已归档中恢复。") },
            confirmButton = { TextButton(onClick = ArchiveConfirmAction(viewModel, tagToArchive, showArchivedSection, showArchiveConfirm)) { Text("归档") } },
            dismissButton = { TextButton(onClick = ArchiveCancelAction(showArchiveConfirm, tagToArchive)) { Text("取消") } },
        )
    }
    // The restore confirm works like the archive one, over tagToRestore and its own show flag.
    if (showRestoreConfirm.value) {
        AlertDialog(
            onDismissRequest = RestoreCancelAction(showRestoreConfirm, tagToRestore),
            title = { Text("恢复标签") },
            text = { Text("确定恢复「${tagToRestore.value}」吗？") },
            confirmButton = { TextButton(onClick = RestoreConfirmAction(viewModel, tagToRestore, showRestoreConfirm)) { Text("恢复") } },
            dismissButton = { TextButton(onClick = RestoreCancelAction(showRestoreConfirm, tagToRestore)) { Text("取消") } },
        )
    }
}

/**
 * TagSearchIcon and TagViewModeIcon each return a composable that is called in place. Each picks
 * its icon from the state passed in.
 */
@Composable
internal fun TagManagementTopBar(
    viewMode: TagViewMode,
    isSearchMode: MutableState<Boolean>,
    onBack: () -> Unit,
    onToggleViewMode: () -> Unit,
    onSearchToggle: () -> Unit,
    onAdd: () -> Unit = TagManagementTopBarNoop,
) {
    // The actions appear in a fixed order: search, view-mode toggle, then add.
    TopAppBar(
        title = { Text("标签管理") },
        navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
        actions = {
            IconButton(onClick = onSearchToggle) { TagSearchIcon(isSearchMode)() }
            IconButton(onClick = onToggleViewMode) { TagViewModeIcon(viewMode)() }
            IconButton(onClick = onAdd) { Icon(Icons.Default.Add, contentDescription = "添加标签") }
        },
    )
}

@Composable
internal fun TagTreeNodeRow(
    node: FlatTagNode,
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onArchive: () -> Unit = TagTreeNodeRowNoop,
) {
    // A tap anywhere on the row opens edit, the same as the edit button. The indent grows 20dp per
    // level: level 0 starts at 12dp and level 2 at 52dp.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onEdit).padding(start = (12 + node.level * 20).dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only nodes with children get the expand button. Its icon and label follow isExpanded,
        // which the caller supplies.
        if (node.hasChildren) {
            IconButton(onClick = onToggleExpand, modifier = Modifier.size(32.dp)) {
                Icon(if (isExpanded) Icons.Default.ExpandMore else Icons.Default.ChevronRight, contentDescription = if (isExpanded) "折叠" else "展开")
            }
        } else {
            // A leaf gets a 32dp spacer, the same size as the expand button, so the colour dots of
            // leaves and parents line up.
            Spacer(Modifier.width(32.dp))
        }
        // A null colour uses a fixed fallback. A non-null colour that fails to parse gets
        // toTagColor's own fallback instead.
        Box(Modifier.size(10.dp).clip(CircleShape).background(if (node.color != null) node.color.toTagColor() else Color(0xFFD1D5DB)))
        Spacer(Modifier.width(8.dp))
        Text(node.displayName, Modifier.weight(1f), fontSize = 15.sp, maxLines = 1)
        // A count of zero, such as a parent built only from child paths, shows no count text.
        if (node.count > 0) Text("${node.count}次", color = Color(0xFF9CA3AF), fontSize = 11.sp)
        IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "编辑", modifier = Modifier.size(18.dp)) }
        IconButton(onClick = onArchive) { Icon(Icons.Default.Archive, contentDescription = "归档", modifier = Modifier.size(18.dp)) }
        IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "删除", tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(18.dp)) }
    }
}

@Composable
internal fun SearchResultRow(
    item: TagInfo,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onArchive: () -> Unit = SearchResultRowNoOp,
) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onEdit).padding(start = 16.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The colour dot uses the same null and fallback rule as the tree row.
        Box(Modifier.size(10.dp).clip(CircleShape).background(if (item.color != null) item.color.toTagColor() else Color(0xFFD1D5DB)))
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(item.name, fontSize = 15.sp, maxLines = 1)
            // Unlike the tree row, the count is always shown here, even when it is 0, next to
            // formattedLastUsed.
            Text("${item.count}次 · ${item.formattedLastUsed}", color = Color(0xFF9CA3AF), fontSize = 11.sp)
        }
        IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "编辑", modifier = Modifier.size(18.dp)) }
        IconButton(onClick = onArchive) { Icon(Icons.Default.Archive, contentDescription = "归档", modifier = Modifier.size(18.dp)) }
        IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "删除", tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(18.dp)) }
    }
}

@Composable
internal fun ArchivedTagsHeader(count: Int, isExpanded: Boolean, onToggle: () -> Unit) {
    // The whole header row is clickable and toggles the archived list through onToggle.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(if (isExpanded) Icons.Default.ExpandMore else Icons.Default.ChevronRight, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("已归档（$count）", color = Color(0xFF6B7280), fontSize = 14.sp)
    }
}

@Composable
internal fun ArchivedTagRow(tag: String, onRestore: () -> Unit) {
    // Archived rows use a fixed 44dp indent and have no colour dot, count or tap action besides
    // restore.
    Row(Modifier.fillMaxWidth().padding(start = 44.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(tag, Modifier.weight(1f), color = Color(0xFF9CA3AF), fontSize = 14.sp, maxLines = 1)
        IconButton(onClick = onRestore) { Icon(Icons.Default.Unarchive, contentDescription = "恢复", modifier = Modifier.size(18.dp)) }
    }
}

/** Builds the tag tree from the tags' "/"-separated paths; a missing parent becomes a node of its own. */
internal fun buildTagTree(tags: List<TagInfo>): List<TagNode> {
    // When two tags share a name, the last TagInfo wins.
    val byPath = tags.associateBy { it.name }
    // Each tag yields all its prefixes: "a/b/c" gives "a", "a/b" and "a/b/c". distinct keeps one
    // entry per path when tags share ancestors.
    val paths = tags.flatMap { tag ->
        val parts = tag.name.split("/")
        parts.indices.map { parts.take(it + 1).joinToString("/") }
    }.distinct()
    // A path's parent is everything before its last "/", so "a/b" maps to "a". A path with no "/"
    // maps to "", the root key read at the end.
    val children = paths.groupBy { it.substringBeforeLast("/", "") }
    // The function is recursive and adds one to level per step down. A path that exists only as a
    // prefix has no TagInfo, so it gets count 0 and a null colour.
    fun node(path: String, level: Int): TagNode = TagNode(
        displayName = path.substringAfterLast("/"),
        fullPath = path,
        level = level,
        count = byPath[path]?.count ?: 0,
        color = byPath[path]?.color,
        children = children[path].orEmpty().sortedWith(TagPathSamComparator(DirectChildrenComparatorFunction)).map { node(it, level + 1) },
    )
    // Roots are the paths grouped under "" and are sorted with a different comparator function
    // from children. Empty input gives an empty tree.
    return children[""].orEmpty().sortedWith(TagPathSamComparator(TagPathComparatorFunction)).map { node(it, 0) }
}

/** The rows the tree shows: a node's children follow it unless it is collapsed. */
internal fun flattenTagTree(nodes: List<TagNode>, expandedPaths: Map<String, Boolean>): List<FlatTagNode> = nodes.flatMap { node ->
    listOf(FlatTagNode(node.displayName, node.fullPath, node.level, node.count, node.color, node.hasChildren, node.childCount)) +
        if (expandedPaths[node.fullPath] ?: true) flattenTagTree(node.children, expandedPaths) else emptyList()
}

/**
 * A single Collator in Chinese locale order is shared by every call of tagPathComparator.
 */
internal val chineseCollator: Collator = Collator.getInstance(Locale.CHINA)

/** Compares two tag paths segment by segment in Chinese collation order; a parent sorts before its children. */
internal fun tagPathComparator(p1: String, p2: String): Int {
    // Only segments present in both paths are compared, and the first unequal one decides. For "a"
    // against "a/b", the shared "a" ties, so the size check gives 1 - 2 = -1 and the parent comes
    // first.
    val a = p1.split("/")
    val b = p2.split("/")
    for (i in 0 until minOf(a.size, b.size)) {
        val c = chineseCollator.compare(a[i], b[i])
        if (c != 0) return c
    }
    return a.size - b.size
}

/** A "#RRGGBB" colour; anything else is grey. */
internal fun String?.toTagColor(): Color =
    this?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() } ?: Color(0xFF9CA3AF)

/**
 * These plain writes and reads of the screen's holders take the holder itself, so code outside the
 * composable can change screen state. Each write recomposes whoever reads that holder.
 */
internal fun setSelectedTag(s: MutableState<TagInfo?>, v: TagInfo?) { s.value = v }
internal fun setShowEditDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setShowDeleteConfirm(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setTagToArchive(s: MutableState<String?>, v: String?) { s.value = v }
internal fun setShowArchiveConfirm(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setTagToRestore(s: MutableState<String?>, v: String?) { s.value = v }
internal fun setShowRestoreConfirm(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setShowArchivedSection(s: MutableState<Boolean>, v: Boolean) { s.value = v }
/**
 * Reading through the helper still records the read, so the caller recomposes when the flag
 * changes.
 */
internal fun isShowArchivedSection(s: MutableState<Boolean>): Boolean = s.value
/**
 * This returns the current list from the collected archived-tags State.
 */
internal fun readArchivedTags(s: State<List<String>>): List<String> = s.value
