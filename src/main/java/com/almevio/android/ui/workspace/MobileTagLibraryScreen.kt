/*
 * Shows the tag library through MobileTagLibraryContent and layers dialogs over it, each driven by
 * one nullable or boolean local state: setting the value opens its dialog and clearing it closes
 * the dialog. A tag's action menu is the hub: each item clears `action` and sets another value, so
 * the menu hands off to the chosen dialog. Changes go through MobileLibraryViewModel, whose
 * completion callbacks clear the dialog state, while `state.busy` and `state.error` disable
 * buttons and show failures. Merging takes two steps: picking a target fetches a preview, and a
 * second dialog confirms it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.OutlinedTextField

@Composable
fun MobileTagLibraryScreen(onBack: () -> Unit, onTools: () -> Unit, onMembership: () -> Unit, onOpenTodo: (Int) -> Unit = {}) {
    // The fixed key ties this screen to one MobileLibraryViewModel instance in the current
    // ViewModelStoreOwner, separate from instances created under other keys.
    val model = viewModel<MobileLibraryViewModel>(key = "mobile-tag-library")
    val state by model.state.collectAsState()
    var action by remember { mutableStateOf<String?>(null) }
    // `nameEditor` opens the name dialog, and `renaming` picks its mode: null means a new tag is
    // added, a tag name means that tag is renamed.
    var renaming by remember { mutableStateOf<String?>(null) }
    var nameEditor by remember { mutableStateOf(false) }
    var color by remember { mutableStateOf<String?>(null) }
    var deleting by remember { mutableStateOf<String?>(null) }
    var chronicle by remember { mutableStateOf<String?>(null) }
    var childParent by remember { mutableStateOf<String?>(null) }
    // `mergeSource` opens the target picker, and `mergeTarget` plus `mergePreview` open the
    // confirmation. The source stays set during confirmation, so the picker remains composed
    // beneath it until the merge finishes or is cancelled.
    var mergeSource by remember { mutableStateOf<String?>(null) }
    var mergeTargets by remember { mutableStateOf(emptyList<String>()) }
    var mergeNotice by remember { mutableStateOf<String?>(null) }
    var mergeTarget by remember { mutableStateOf<String?>(null) }
    var mergePreview by remember { mutableStateOf<MobileTagChronicleRules.MergePreview?>(null) }
    var exporting by remember { mutableStateOf(false) }
    var advisorTab by remember { mutableStateOf<Int?>(null) }

    // Keyed on Unit, this runs once when the screen enters composition and loads the TAGS kind.
    // The refresh callback passed to the content calls load() with no argument.
    LaunchedEffect(Unit) { model.load(MobileLibraryKind.TAGS) }

    // Going to membership closes the advisor before navigating, and the third callback reloads the
    // tags.
    advisorTab?.let { tab ->
        MobileTagAdvisorDialog(
            state.snapshot, tab,
            { advisorTab = null },
            { advisorTab = null; onMembership() },
            { model.load(MobileLibraryKind.TAGS) },
        )
    }

    chronicle?.let { tag ->
        MobileTagChronicleDialog(
            tag,
            { chronicle = null },
            { id -> chronicle = null; onOpenTodo(id) },
            { chronicle = null; onMembership() },
            { exporting = true },
        )
    }

    if (exporting) {
        MobileWebExportDialog(
            "标签档案",
            "标签的完整流水 CSV 与档案长图海报请在网页版导出，数据与 App 实时同步。",
            { exporting = false },
        )
    }

    // The child name is joined to the parent with a slash: parent "Work/Dev" and child "API" give
    // "Work/Dev/API". The dialog stays open until the model calls the trailing callback.
    childParent?.let { parent ->
        MobileChildTagDialog(
            parent, state.busy, state.error,
            { childParent = null },
            { child ->
                model.addTag("$parent/$child") { childParent = null }
            },
        )
    }

    // Shown when no merge targets exist or when previewMerge reports a notice instead of a
    // preview.
    mergeNotice?.let { text ->
        AlertDialog(
            onDismissRequest = { mergeNotice = null },
            confirmButton = {
                TextButton(onClick = { mergeNotice = null }) { Text("知道了") }
            },
            title = { Text("合并标签") },
            text = { Text(text) },
        )
    }

    // There is no confirm button because picking a target is the action. The list is capped at
    // 360dp and scrolls when longer.
    mergeSource?.let { source ->
        AlertDialog(
            onDismissRequest = { mergeSource = null },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { mergeSource = null }) { Text("取消") }
            },
            title = { Text("把「$source」合并到") },
            text = {
                Column(
                    modifier = Modifier
                        .heightIn(max = 360.dp)
                        .verticalScroll(rememberScrollState()),
                ) {
                    // A preview stores the target with it, which opens the confirmation. A notice
                    // closes the picker and shows the message instead.
                    mergeTargets.forEach { target ->
                        TextButton(
                            onClick = {
                                model.previewMerge(source, target) { preview, notice ->
                                    if (preview != null) { mergeTarget = target; mergePreview = preview }
                                    else { mergeSource = null; mergeNotice = notice ?: "预估失败，请稍后重试" }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text(target) }
                    }
                }
            },
        )
    }

    // The target is copied to a local val so it smart-casts. The `mergeSource!!` uses below depend
    // on the null check that follows.
    mergePreview?.let { preview ->
        val target = mergeTarget
        // If either value is missing, nothing is drawn, even though `mergePreview` stays set.
        if (target != null && mergeSource != null) {
            AlertDialog(
                onDismissRequest = {
                    if (!state.busy) { mergePreview = null; mergeSource = null; mergeTarget = null }
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            model.merge(mergeSource!!, target, preview) {
                                // Clearing all three merge values on completion closes both the
                                // confirmation and the picker underneath.
                                mergeSource = null; mergePreview = null; mergeTarget = null
                            }
                        },
                        enabled = !state.busy,
                    ) { Text(if (state.busy) "合并中…" else "合并") }
                },
                dismissButton = {
                    TextButton(
                        onClick = { mergePreview = null; mergeSource = null; mergeTarget = null },
                        enabled = !state.busy,
                    ) { Text("取消") }
                },
                title = { Text("确认合并") },
                text = {
                    Column {
                        // MobileTagChronicleRules builds the confirmation wording from the source,
                        // the target and the preview.
                        Text(MobileTagChronicleRules.confirmText(mergeSource!!, target, preview))
                        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    }
                },
            )
        }
    }

    // The add callback clears `renaming` first, so the editor opens in add mode even if a rename
    // was the last use.
    MobileTagLibraryContent(
        state, onBack,
        { model.load() },
        { renaming = null; nameEditor = true },
        { action = it },
        onTools,
        onMembership,
        { chronicle = it },
        { childParent = it },
        { tab -> advisorTab = tab },
    )

    // Every item clears `action` before setting its own state, so only one follow-up dialog opens
    // from the menu.
    action?.let { name ->
        AlertDialog(
            onDismissRequest = { action = null },
            confirmButton = {
                TextButton(onClick = { action = null }) { Text("关闭") }
            },
            title = { Text(name) },
            text = {
                Column {
                    TextButton(onClick = { action = null; chronicle = name }) { Text("标签档案") }
                    // Only tags with fewer than three path levels can take a child tag.
                    if (name.split('/').size < 3) {
                        // For example, "A/B" splits into two parts and shows this item, which
                        // would create "A/B/C". "A/B/C" splits into three and hides it.
                        TextButton(onClick = { action = null; childParent = name }) { Text("添加子标签") }
                    }
                    // Targets are computed from the current snapshot when the item is tapped. The
                    // list is stored before `mergeSource` so the picker opens with it already
                    // filled.
                    TextButton(
                        onClick = {
                            action = null
                            val targets = MobileTagChronicleRules.mergeTargets(state.snapshot?.account?.tags.orEmpty(), state.archived, name)
                            if (targets.isEmpty()) {
                                mergeNotice = "没有可合并的其他标签"
                            } else {
                                mergeTargets = targets
                                mergeSource = name
                            }
                        },
                    ) { Text("合并到…") }
                    TextButton(onClick = { action = null; renaming = name; nameEditor = true }) { Text("重命名") }
                    TextButton(onClick = { action = null; color = name }) { Text("颜色") }
                    // The flag passed is the opposite of the current archived state, so the same
                    // item archives or unarchives. The menu closes only when the model calls back.
                    TextButton(
                        onClick = { model.archive(name, name in state.archived) { action = null } },
                    ) { Text(if (name in state.archived) "取消归档" else "归档") }
                    TextButton(onClick = { action = null; deleting = name }) { Text("删除") }
                }
            },
        )
    }

    // Both paths close the editor only in the model's callback, so on failure it stays open and
    // shows `state.error`.
    if (nameEditor) {
        MobileTagNameContent(
            renaming, state.busy, state.error, { nameEditor = false },
            { value ->
                if (renaming == null) model.addTag(value) { nameEditor = false }
                else model.rename(renaming!!, value) { nameEditor = false }
            },
        )
    }

    // While busy, tapping outside the dialog and the close button both do nothing, so a colour
    // change cannot be abandoned halfway.
    color?.let { tag ->
        AlertDialog(
            onDismissRequest = { if (!state.busy) color = null },
            confirmButton = {
                TextButton(onClick = { color = null }, enabled = !state.busy) { Text("关闭") }
            },
            title = { Text("$tag · 标签颜色") },
            text = {
                Column {
                    // Swatches are laid out four per row, so ten swatches give rows of 4, 4 and 2.
                    // Each hex string is both the visible label and the accessibility description.
                    MobileLibraryRules.swatches.chunked(4).forEach { row ->
                        Row {
                            row.forEach { hex ->
                                IconButton(
                                    onClick = { model.color(tag, hex) { color = null } },
                                    modifier = Modifier.size(48.dp).semantics { contentDescription = hex },
                                    enabled = !state.busy,
                                ) { Text(hex) }
                            }
                        }
                    }
                    state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
        )
    }

    // Deletion closes only through the model's callback, and while busy neither the buttons nor
    // tapping outside can close the dialog.
    deleting?.let { tag ->
        AlertDialog(
            onDismissRequest = { if (!state.busy) deleting = null },
            confirmButton = {
                TextButton(onClick = { model.deleteTag(tag) { deleting = null } }, enabled = !state.busy) { Text("删除") }
            },
            dismissButton = {
                TextButton(onClick = { deleting = null }, enabled = !state.busy) { Text("取消") }
            },
            title = { Text("删除标签") },
            text = {
                Column {
                    Text(
                        "将从标签库及历史记录、待办、快捷记录中移除「$tag」及其子标签关联。"
                            + "记录本身不会删除。无法撤销；只想隐藏请用归档。",
                    )
                    state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
        )
    }
}

// Parses a hex colour string; any parse failure falls back to a fixed default colour.
fun libraryColor(hex: String): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }
        .getOrDefault(Color(0xFF8E8981))

/*
 * Renders the tag library screen: group lists and totals are worked out from the library snapshot
 * through MobileLibraryRules, then passed with every callback to MobileTagLibraryContentItems inside a
 * LazyColumn under a top bar. The search text and expanded categories live in remembered state
 * that the list items can change, and each change recomputes only the values keyed on it. With no
 * snapshot, the group lists are empty and the counts are zero.
 */
// The MobileTagLibraryContent screen: it derives the tag groups, totals and
// bar data from the library state, then lays out the top bar and the scrollable list.
@Composable
fun MobileTagLibraryContent(
    state: MobileLibraryState,
    onBack: () -> Unit = {},
    onRetry: () -> Unit = {},
    onAdd: () -> Unit = {},
    onAction: (String) -> Unit = {},
    onTools: () -> Unit = {},
    onMembership: () -> Unit = {},
    onChronicle: (String) -> Unit = {},
    onChild: (String) -> Unit = {},
    onOpenAdvisor: (Int) -> Unit = {}
) {
    // Both states go to MobileTagLibraryContentItems as MutableState objects, so the list can write them; a new
    // query value reruns filteredGroups and then maxMinutes.
    val query = remember { mutableStateOf("") }
    val expandedCategories = remember { mutableStateOf(setOf<String>()) }
    val cs = MaterialTheme.colorScheme
    // Keyed only on the snapshot, so typing a search never recomputes these groups or the totals
    // built from them.
    val fullGroups = remember(state.snapshot) {
        state.snapshot?.let { MobileLibraryRules.groups(it.account, it.stats, "") } ?: emptyList()
    }
    val filteredGroups = remember(state.snapshot, query.value) {
        state.snapshot?.let { MobileLibraryRules.groups(it.account, it.stats, query.value) } ?: emptyList()
    }
    // Counts the tags returned by canonicalTags, which need not match the number of groups.
    val totalTags = remember(state.snapshot) {
        state.snapshot?.let { MobileLibraryRules.canonicalTags(it.account.tags).size } ?: 0
    }
    val totalMinutes = remember(fullGroups) { fullGroups.sumOf { it.minutes } }
    val usedCount = remember(fullGroups) { fullGroups.count { it.minutes > 0 } }
    // Never below 1.0: an empty list or all-zero minutes gives 1.0, while minutes 30.0 and 90.0
    // give 90.0.
    val maxMinutes = remember(filteredGroups) { filteredGroups.maxOfOrNull { it.minutes }?.coerceAtLeast(1.0) ?: 1.0 }
    // Keeps the first six groups with minutes above zero, in the order fullGroups already has.
    val topGroups = remember(fullGroups) { fullGroups.filter { it.minutes > 0 }.take(6) }
    val basePad = 4.dp
    val iosHorizontalPadding = 14.dp
    val iosStackSpacing = 10.dp
    Scaffold(
        modifier = Modifier.mobileCanvasBackground(),
        topBar = {
            TopAppBar(
                title = { Text("标签库") },
                navigationIcon = { BackIconButton(onBack)() },
                actions = { TagLibraryTopBarActions(onAdd, state, onTools)(this) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        },
        containerColor = Color.Transparent
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = iosHorizontalPadding, top = basePad, end = iosHorizontalPadding, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(iosStackSpacing)
        ) {
            // Argument order must match MobileTagLibraryContentItems' parameters, because several adjacent
            // arguments share a type.
            MobileTagLibraryContentItems(state, state.snapshot, filteredGroups, cs, topGroups, totalMinutes, totalTags, usedCount, onOpenAdvisor, onAdd,
                query, onRetry, maxMinutes, expandedCategories, onAction, onChronicle, onChild, onMembership)(this)
        }
    }
}

/*
 * Shows a modal dialog for naming one new child tag under the given parent path. It checks the
 * name locally and hands the cleaned value to onSave. While busy is true, all input and dismissal
 * are blocked.
 */
@Composable
fun MobileChildTagDialog(
    parent: String,
    busy: Boolean,
    error: String?,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // Keyed on parent, so the typed text resets to empty when the dialog is reused for another
    // parent.
    var name by remember(parent) { mutableStateOf("") }
    // Trims the input and strips one leading #, so "  #work " becomes "work"; this is the value
    // passed to onSave.
    val value = name.trim().removePrefix("#")
    // Validation message for the entered name, or null when it may be saved.
    val invalid = when {
        // Empty input shows no message, but the confirm button still stays disabled through its
        // isNotEmpty check.
        value.isEmpty() -> null
        '/' in value || '#' in value -> "只写这一级的名称，不要带 / 或 #"
        value.length > 60 -> "每级不超过 60 字"
        // Parent "a/b/c" splits into 3 parts, so a fourth level is refused.
        parent.split('/').size >= 3 -> "最多支持三级标签"
        else -> null
    }
    // Back presses and outside taps are ignored while a save is in progress.
    val requestDismiss = { if (!busy) onDismiss() }
    AlertDialog(
        onDismissRequest = requestDismiss,
        title = { Text("在「$parent」下新建子标签") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    enabled = !busy,
                    singleLine = true,
                    label = { Text("名称") },
                )
                (invalid ?: error)?.let {
                    // The local validation message takes precedence over the caller's error.
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(value) }, enabled = !busy && value.isNotEmpty() && invalid == null) {
                Text(
                    if (busy) "创建中" else "创建",
                )
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { Text("取消") } },
    )
}

/*
 * Shows a modal dialog that collects a tag name and passes it to onSave, either for a new tag or
 * for a rename. The field's text lives in local state seeded from the given tag. While busy is
 * true, the field, both buttons and outside dismissal are locked, and any error string from the
 * caller appears below.
 */
// Dialog for creating a tag (tag == null) or renaming an existing one.
@Composable
internal fun MobileTagNameContent(
    tag: String?,
    busy: Boolean,
    error: String?,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // Keyed on tag, so switching to another tag resets the field to that tag's name, and a null
    // tag gives an empty field.
    var name by remember(tag) { mutableStateOf(tag.orEmpty()) }
    // Wraps onDismiss so that outside taps or back presses do nothing while busy; the wrapper is
    // rebuilt when busy or onDismiss changes.
    val dismiss = remember(busy, onDismiss) { { if (!busy) onDismiss() } }
    // Save stays disabled for blank input (for example "   "), and the name is passed on
    // untrimmed.
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = { TextButton(onClick = remember(onSave, name) { { onSave(name) } }, enabled = !busy && name.isNotBlank()) { SaveButtonLabel(busy)(this) } },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { CancelLabel() } },
        title = { Text(if (tag == null) "新标签" else "标签改名") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it }, enabled = !busy, label = { Text("名称") })
                // The hint depends on the mode: the nesting rule when creating, and a note that
                // references are updated too when renaming.
                Text(if (tag == null) "最多三级，用 / 分隔。" else "改名会同步历史记录、待办与快捷记录中的标签引用。")
                if (error != null) Text(error, color = MaterialTheme.colorScheme.error)
            }
        },
    )
}
