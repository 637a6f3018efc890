/*
 * Lists a user's quick-record shortcuts and edits them in a bottom sheet, all backed by one
 * MobileLibraryViewModel. MobileQuickManagerScreen holds the view model and two pieces of local UI
 * state: which item is being edited and whether the editor is open. It passes the shared
 * MobileLibraryState to both MobileQuickManagerContent (the list) and MobileQuickEditorContent
 * (the sheet), so the busy, loaded and error flags disable and annotate both in step. The list
 * reports taps up through callbacks, the screen records the chosen item, and the sheet edits a
 * MobileQuickDraft copy before handing it to the view model's save or delete call.
 *
 * Draws a list of quick items as one rounded white card, with one tappable row per item and thin
 * dividers between rows. quickItemContent builds no UI when called; it returns a composable lambda
 * that the caller runs inside a lazy list's item scope, so the whole list becomes a single lazy
 * item. Each row gets an accent ring color from its first tag, shows its name and a detail line,
 * and passes taps to onEdit.
 */
package com.almevio.android.ui.workspace

import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.almevio.android.ui.components.IconMapper
import java.util.Locale

/**
 * An empty list still draws the card, just with no rows in it.
 */
private fun quickItemContent(scheme: ColorScheme, list: List<MobileQuickItem>, map: Map<String, String>, state: MobileLibraryState, onEdit: (MobileQuickItem) -> Unit): @Composable LazyItemScope.() -> Unit = {
    val rowShape = RoundedCornerShape(18.dp)
    val borderStroke = BorderStroke(0.5.dp, scheme.outlineVariant.copy(alpha = 0.55f))
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = rowShape,
        color = Color.White,
        shadowElevation = 1.dp,
        border = borderStroke,
    ) {
        Column(Modifier.fillMaxWidth()) {
            list.forEachIndexed { index, item ->
                val first = item.tags.firstOrNull() ?: ("quick:" + item.id)
                // Falls back to the theme's primary color when the tag color cannot be parsed
                val accent = runCatching { Color(android.graphics.Color.parseColor(MobileLibraryRules.color(first, map))) }.getOrElse { scheme.primary }
                // Joins the subtitle and the display forms of all tags with " · ". Subtitle
                // "Daily" with tags a and b gives "Daily · " plus displayTag(a), " · ", then
                // displayTag(b). With no tags, only the subtitle is shown and no separator is
                // added.
                val detail = buildString {
                    append(item.subtitle)
                    if (item.tags.isNotEmpty()) append(" · ").append(item.tags.joinToString(" · ") { tag -> MobileLibraryRules.displayTag(tag) })
                }
                // Because clickable comes before padding, the padded area also takes taps. Taps
                // are ignored until state is loaded and while it is busy.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(enabled = state.loaded && !state.busy) { onEdit(item) }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(11.dp),
                ) {
                    // Only the border is drawn, so the accent appears as a ring with a see-through
                    // middle.
                    Box(Modifier.size(11.dp).border(2.2.dp, accent, CircleShape))
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(item.name, color = Color(0xFF111827), fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(detail, color = Color(0xFF6B7280), fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    Icon(Icons.Outlined.ChevronRight, null, Modifier.size(17.dp), tint = Color(0xFFCBD5E1))
                }
                // A divider goes only between rows, never after the last one. Its 36dp start inset
                // equals 14dp row padding plus the 11dp ring plus 11dp spacing, so it lines up
                // with the text column.
                if (index < list.lastIndex) Divider(Modifier.padding(start = 36.dp, end = 14.dp), thickness = 0.5.dp, color = Color(0xFFF1F5F9))
            }
        }
    }
}

/**
 * Only this composable talks to the view model; the two content composables receive plain state
 * and callbacks. That keeps them renderable with a hand-built MobileLibraryState.
 */
@Composable
fun MobileQuickManagerScreen(
    onBack: () -> Unit,
    onLegacy: (() -> Unit)? = null
) {
    // The explicit key makes viewModel() return the instance stored under that key in the current
    // ViewModelStore. Other callers that ask for the same type under a different key get a
    // separate instance and separate state.
    val viewModel: MobileLibraryViewModel = viewModel(key = "mobile-quick-manager")
    // collectAsState recomposes this screen on every emission, so both the list and the open sheet
    // always draw the same snapshot and flags.
    val state by viewModel.state.collectAsState()
    // A null value means the editor opens in create mode. This value is also passed to saveQuick
    // and deleteQuick, so it must still hold the tapped item while the sheet is open.
    var editing by remember { mutableStateOf<MobileQuickItem?>(null) }
    var showEditor by remember { mutableStateOf(false) }
    // Keyed on Unit, so the quick kind is loaded once when the screen enters composition and not
    // again on recomposition. Later reloads come only from onRetry.
    LaunchedEffect(Unit) { viewModel.load(MobileLibraryKind.QUICK) }
    // onRetry is a reference to load called with no arguments. Add clears editing before opening,
    // so a previous edit never carries over into a new item.
    MobileQuickManagerContent(
        state = state,
        onBack = onBack,
        onRetry = viewModel::load,
        onAdd = {
            editing = null
            showEditor = true
        },
        onEdit = {
            editing = it
            showEditor = true
        },
        onLegacy = onLegacy
    )
    // The sheet sits outside the list's Scaffold, so it overlays the list. Closing it only flips
    // showEditor, and editing keeps its last value until the next add or edit replaces it.
    if (showEditor) {
        // The save callback passes the current editing value, so the view model can tell a create
        // (null) from an update. Delete does nothing when editing is null, which cannot be
        // triggered here because the sheet shows the delete action only for an existing item.
        MobileQuickEditorContent(
            item = editing,
            state = state,
            onDismiss = { showEditor = false },
            onSave = { viewModel.saveQuick(it, editing) { showEditor = false } },
            onDelete = { editing?.let { item -> viewModel.deleteQuick(item) { showEditor = false } } }
        )
    }
}

/**
 * Stateless renderer for the list. It picks one of four bodies from the state and snapshot, then
 * optionally appends a card that links to the legacy page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MobileQuickManagerContent(
    state: MobileLibraryState,
    onBack: () -> Unit = {},
    onRetry: () -> Unit = {},
    onAdd: () -> Unit = {},
    onEdit: (MobileQuickItem) -> Unit = {},
    onLegacy: (() -> Unit)? = null
) {
    // Missing snapshot data falls back to an empty list and a limit of 0, so the composable
    // renders before the first load completes.
    val colors = MaterialTheme.colorScheme
    val snapshot = state.snapshot
    val accountColors = snapshot?.account?.colors.orEmpty()
    val limit = snapshot?.limit ?: 0
    val items = snapshot?.quick.orEmpty()
    Scaffold(
        modifier = Modifier.mobileCanvasBackground(),
        topBar = {
            TopAppBar(
                title = { Text("快捷记录", fontWeight = FontWeight.ExtraBold, color = Ink) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Ink)
                    }
                },
                actions = {
                    TextButton(onClick = onRetry, enabled = !state.busy) {
                        Text("刷新", color = colors.primary, fontWeight = FontWeight.SemiBold)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        },
        containerColor = Color.Transparent
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(
                start = 14.dp,
                top = 4.dp,
                end = 14.dp,
                bottom = 32.dp
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Branch order matters. The spinner and error bodies appear only while no snapshot
            // exists, so after one successful load a later failure keeps showing the old items
            // rather than replacing them. For example, loaded=false, snapshot=null gives the
            // spinner; loaded=true, error set, snapshot=null gives the error card.
            when {
                !state.loaded && snapshot == null -> item {
                    MobileCanvasCard(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(22.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                strokeWidth = 2.dp
                            )
                            Spacer(Modifier.width(10.dp))
                            Text("读取快捷记录", color = InkMuted)
                        }
                    }
                }

                // state.error is non-null inside this branch because of the condition, so it can
                // be passed directly as the body text.
                state.error != null && snapshot == null -> item {
                    MobileEmptyState(
                        title = "快捷记录读取失败",
                        body = state.error,
                        actionLabel = "重新读取",
                        onAction = onRetry
                    )
                }

                // This also covers the case of loaded=true with no snapshot and no error, where
                // items has defaulted to empty.
                items.isEmpty() -> item {
                    MobileEmptyState(
                        title = "还没有快捷记录",
                        body = "点右上角新增。这里只保存快捷入口；运行中的记录从首页开始即可。",
                        actionLabel = "新增快捷记录",
                        icon = Icons.Filled.Add,
                        onAction = onAdd
                    )
                }

                else -> {
                    // Item ids are used as lazy keys and must be unique within the list, since
                    // LazyColumn rejects duplicate keys. A blank or null icon falls back to the
                    // first character of the name: with name "阅读" the icon becomes "阅", and an
                    // empty name gives an empty string.
                    items(items, key = { it.id }) { item ->
                        val icon = item.icon?.takeIf(String::isNotBlank) ?: item.name.take(1)
                        // The whole row is the tap target and is disabled while busy, so no second
                        // editor can open during a save or delete.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(18.dp),
                            color = Color.White.copy(alpha = 0.88f),
                            border = BorderStroke(1.dp, Color(0x1464748B)),
                            enabled = !state.busy,
                            onClick = { onEdit(item) }
                        ) {
                            Row(
                                modifier = Modifier.padding(13.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Fixed 48dp tile so vector icons and single-character text icons
                                // line up in the same column.
                                Surface(
                                    shape = RoundedCornerShape(15.dp),
                                    color = colors.primary.copy(alpha = 0.12f),
                                    modifier = Modifier.size(48.dp)
                                ) {
                                    Box(contentAlignment = Alignment.Center) {
                                        MobileQuickIcon(icon)
                                    }
                                }
                                Spacer(Modifier.width(10.dp))
                                Text(
                                    text = item.name,
                                    modifier = Modifier.weight(1f),
                                    color = Ink,
                                    fontSize = 15.5.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                Icon(
                                    Icons.Filled.Edit,
                                    contentDescription = null,
                                    tint = InkMuted,
                                    modifier = Modifier.size(18.dp)
                                )
                            }
                        }
                    }
                    // The counter only displays items.size over the snapshot's limit. It shows 0
                    // as the limit when none is known, for example "3/0".
                    item {
                        Text(
                            text = "${items.size}/${limit}",
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            color = InkMuted,
                            fontSize = 12.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    // A second add entry point at the list's end. It uses the same busy guard as
                    // the rows.
                    item {
                        TextButton(
                            onClick = onAdd,
                            enabled = !state.busy,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text("新增快捷记录", color = colors.primary, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
            // Appended after the when block, so when onLegacy is provided the legacy card shows in
            // every state, including loading and error.
            onLegacy?.let { legacy ->
                item {
                    MobileCanvasCard(Modifier.fillMaxWidth()) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Text(
                                "旧版整理页",
                                color = Color(0xFF222B35),
                                fontWeight = FontWeight.ExtraBold
                            )
                            Text(
                                "需要旧版批量排序或收藏管理时再进入。",
                                color = InkMuted,
                                fontSize = 12.sp
                            )
                            OutlinedButton(
                                onClick = legacy,
                                shape = RoundedCornerShape(999.dp),
                                border = BorderStroke(1.dp, Color(0x1F64748B)),
                                modifier = Modifier.size(width = 116.dp, height = 38.dp)
                            ) {
                                Text("打开旧版", color = Color(0xFF43516D))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Chooses the renderer from the string's characters alone. "book" or "ic.run2" match the pattern,
 * while "阅", an emoji, an uppercase letter or an empty string do not.
 */
@Composable
fun MobileQuickIcon(icon: String) {
    // Lowercase identifiers name a vector icon; anything else (e.g. an emoji) is drawn as text
    if (icon.matches(Regex("[a-z.0-9]+"))) {
        // IconMapper.getIconSmart resolves the name to a vector drawn at 30dp. How unknown names
        // resolve is up to that mapper.
        Icon(IconMapper.getIconSmart(icon), null, modifier = Modifier.size(30.dp))
    } else {
        // Non-matching strings, including an empty one, are shown as headline-sized text inside
        // the tile.
        Text(icon, style = MaterialTheme.typography.headlineMedium)
    }
}

/**
 * Bottom-sheet editor for one quick record. It works on a local MobileQuickDraft and emits it only
 * on save. It opens two nested dialogs, one for tag selection and one for delete confirmation,
 * both controlled by local flags.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun MobileQuickEditorContent(
    item: MobileQuickItem?,
    state: MobileLibraryState,
    onDismiss: () -> Unit,
    onSave: (MobileQuickDraft) -> Unit,
    onDelete: () -> Unit = {}
) {
    // Opens the platform 24-hour TimePickerDialog seeded from an "HH:mm" string, then reports the
    // chosen time back as a zero-padded "HH:mm" string.
    fun pickClock(
        context: Context,
        current: String,
        fallbackHour: Int,
        fallbackMinute: Int,
        onPicked: (String) -> Unit
    ) {
        // Parsing falls back field by field. "" splits to [""], so both fields fall back, for
        // example to 09:00 for the start. "7" gives hour 7 with the fallback minute. "25:70" is
        // clamped to 23:59.
        val parts = current.split(":")
        val hour = parts.getOrNull(0)?.toIntOrNull()?.coerceIn(0, 23) ?: fallbackHour
        val minute = parts.getOrNull(1)?.toIntOrNull()?.coerceIn(0, 59) ?: fallbackMinute
        // Locale.US forces ASCII digits in the padded result, so 9 and 5 always become "09:05"
        // whatever the device locale.
        TimePickerDialog(context, { _, h, m ->
            onPicked("%02d:%02d".format(Locale.US, h, m))
        }, hour, minute, true).show()
    }

    val context = LocalContext.current
    val colors = MaterialTheme.colorScheme
    // Keyed on the item id, so switching to another item, or from an item to a new one, rebuilds
    // the draft from that item. Recompositions for the same id keep the user's unsaved edits.
    var draft by remember(item?.id) { mutableStateOf(MobileQuickDraft.from(item)) }
    // These two flags are not keyed, so they live as long as this sheet stays in composition.
    var confirmingDelete by remember { mutableStateOf(false) }
    var showTagSelector by remember { mutableStateOf(false) }
    val account = state.snapshot?.account
    // The colour map is used only by the tag chips. Tags are filtered just below: an archived
    // "work" hides "work" and "work/x" but not "workshop". Tags already in the draft are added
    // before the filter, so they survive even when archived.
    val accountColors = account?.colors.orEmpty()
    // Selected tags plus the account's tags, leaving out archived tags and their children
    val availableTags = (draft.tags + account?.tags.orEmpty().filterNot { tag ->
        account?.archived.orEmpty().any { tag == it || tag.startsWith("$it/") }
    }).distinct().sorted()
    // Skipping the half-expanded stop makes the sheet open straight to full height, which the
    // scrolling form below relies on.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    // Dismissal by swipe or scrim is ignored while busy, so the sheet stays up until the pending
    // save or delete callback closes it.
    ModalBottomSheet(
        onDismissRequest = { if (!state.busy) onDismiss() },
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = Color.White,
        dragHandle = {
            Surface(
                modifier = Modifier.padding(top = 8.dp).size(width = 40.dp, height = 4.dp),
                shape = RoundedCornerShape(999.dp),
                color = Color(0x2464748B)
            ) { Spacer(Modifier.fillMaxSize()) }
        },
        contentWindowInsets = { WindowInsets(0) }
    ) {
        // The sheet's own insets are zeroed in favour of ime and navigation-bar padding here, so
        // the save button stays above the keyboard. verticalScroll lets the form scroll when that
        // padding shrinks the space.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .imePadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    if (item == null) "新快捷记录" else "编辑快捷记录",
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF111827),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // Delete is offered only in edit mode. It opens a confirmation dialog rather than
                // calling onDelete directly.
                if (item != null) {
                    Text(
                        "删除",
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(enabled = !state.busy) { confirmingDelete = true }
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        color = colors.error,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("名字", color = colors.onSurfaceVariant, fontSize = 12.sp)
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF3F4F6)
                ) {
                    TextField(
                        value = draft.name,
                        onValueChange = { draft = draft.copy(name = it) },
                        enabled = !state.busy,
                        singleLine = true,
                        placeholder = { Text("例如：阅读", color = Color(0xFFA8A29E), fontSize = 14.sp) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(42.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = Color(0xFFF3F4F6),
                            unfocusedContainerColor = Color(0xFFF3F4F6),
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        ),
                        textStyle = TextStyle(
                            color = Color(0xFF222B35),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("时间段（选填）", modifier = Modifier.weight(1f), color = colors.onSurfaceVariant, fontSize = 12.sp)
                    // The clear link appears when either end is set and resets both to empty
                    // strings, the form in which an unset time period is held.
                    if (draft.start.isNotBlank() || draft.end.isNotBlank()) {
                        Text(
                            "清除",
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .clickable(enabled = !state.busy) { draft = draft.copy(start = "", end = "") }
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            color = colors.error,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Surface(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .clickable(enabled = !state.busy) {
                                // An unset or unparsable start opens the picker at 09:00. The
                                // picked value replaces only the start field.
                                pickClock(context, draft.start, 9, 0) { draft = draft.copy(start = it) }
                            },
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFF3F4F6)
                    ) {
                        Text(
                            draft.start.ifBlank { "开始" },
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                            color = Color(0xFF222B35),
                            fontSize = 14.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    Surface(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .clickable(enabled = !state.busy) {
                                // The end picker falls back to 10:00. No ordering against the
                                // start is enforced here, so an end earlier than the start is kept
                                // as entered.
                                pickClock(context, draft.end, 10, 0) { draft = draft.copy(end = it) }
                            },
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFF3F4F6)
                    ) {
                        Text(
                            draft.end.ifBlank { "结束" },
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                            color = Color(0xFF222B35),
                            fontSize = 14.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
                Text(
                    "设定时段一点就记；不设时段则一点开始计时。跨夜时段保留。",
                    color = Color(0xFF9CA3AF),
                    fontSize = 11.sp
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "标签 · 最多 5 个",
                        modifier = Modifier.weight(1f),
                        color = colors.onSurfaceVariant,
                        fontSize = 12.sp
                    )
                    Text(
                        "选择 / 新建 ›",
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .clickable(enabled = !state.busy) { showTagSelector = true }
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = colors.primary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // Because availableTags already contains the draft's tags, this ordering puts
                // selected tags first, in selection order, followed by the rest alphabetically,
                // capped at 12 chips. With 3 selected and 20 available, the 3 plus the first 9
                // others appear.
                val tagPreview = (draft.tags + availableTags).distinct().take(12)
                if (tagPreview.isEmpty()) {
                    Text("还没有标签，可点右上角新建", color = Color(0xFF9CA3AF), fontSize = 12.sp)
                } else {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        tagPreview.forEach { tag ->
                            val selected = draft.tags.contains(tag)
                            // The colour comes from MobileLibraryRules using the account's colour
                            // map. If parseColor rejects the string by throwing, runCatching falls
                            // back to the theme's primary colour.
                            val colorHex = MobileLibraryRules.color(tag, accountColors)
                            val tagColor = runCatching {
                                Color(android.graphics.Color.parseColor(colorHex))
                            }.getOrDefault(colors.primary)
                            Surface(
                                modifier = Modifier.clickable(enabled = !state.busy) {
                                    // Tapping a chip toggles membership directly on the draft, up to five tags.
                                    // Selected chips are filled with the tag colour, and
                                    // unselected ones are tinted with it.
                                    draft = if (selected) {
                                        draft.copy(tags = draft.tags - tag)
                                    } else if (draft.tags.size < 5) {
                                        draft.copy(tags = draft.tags + tag)
                                    } else {
                                        draft
                                    }
                                },
                                shape = RoundedCornerShape(999.dp),
                                color = if (selected) tagColor else tagColor.copy(alpha = 0.1f),
                                border = BorderStroke(
                                    1.dp,
                                    if (selected) tagColor else tagColor.copy(alpha = 0.25f)
                                )
                            ) {
                                Text(
                                    tag,
                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                                    color = if (selected) Color.White else tagColor,
                                    fontSize = 12.sp
                                )
                            }
                        }
                    }
                }
            }

            // Shows the view model's current error in the sheet, so a failed save is reported
            // without closing it.
            state.error?.let {
                Text(
                    text = it,
                    color = colors.error,
                    fontSize = 12.sp
                )
            }

            // Saving needs a loaded library, a non-blank name and no operation in flight. The
            // draft's time fields and tags may be empty.
            Button(
                onClick = { onSave(draft) },
                enabled = !state.busy && state.loaded && draft.name.isNotBlank(),
                shape = RoundedCornerShape(14.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp, bottom = 12.dp)
                    .height(46.dp)
            ) {
                Text(if (state.busy) "保存中…" else "保存")
            }
        }
    }
    // The selector gets both the current selection and availableTags, and its result replaces the
    // draft's tag list wholesale. The five-tag cap is passed in through maxTags.
    if (showTagSelector) {
        MobileTaskTagDialog(
            selected = draft.tags,
            extra = availableTags,
            onDismiss = { showTagSelector = false },
            onApply = { draft = draft.copy(tags = it) },
            title = "\u5feb\u6377\u8bb0\u5f55\u6807\u7b7e",
            limit = 5
        )
    }
    // Dismissing the dialog only clears the flag. Confirming calls onDelete, and the dialog stays
    // visible until the screen's callback hides the whole editor.
    if (confirmingDelete) {
        AlertDialog(
            onDismissRequest = { confirmingDelete = false },
            title = { Text("删除快捷记录", fontWeight = FontWeight.ExtraBold, color = Ink) },
            text = {
                Column {
                    Text("只删除快捷入口，已经生成的时间记录不会删除。")
                    // The error text is repeated inside the dialog because the dialog covers the
                    // sheet's own error line.
                    state.error?.let {
                        Text(it, color = colors.error)
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = onDelete, enabled = !state.busy) {
                    Text("确认删除", color = colors.error, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmingDelete = false }, enabled = !state.busy) {
                    Text("取消")
                }
            },
            containerColor = Color.White
        )
    }
}

// The text colours and the two containers of the list above: a white rounded card and an empty or
// failed state with one action.
private val Ink = Color(0xFF111827)
private val InkMuted = Color(0xFF6B7280)

@Composable
private fun MobileCanvasCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Surface(modifier = modifier, shape = RoundedCornerShape(18.dp), color = Color.White.copy(alpha = 0.88f), border = BorderStroke(1.dp, Color(0x1464748B)), content = content)
}

@Composable
private fun MobileEmptyState(title: String, body: String, actionLabel: String, onAction: () -> Unit, icon: androidx.compose.ui.graphics.vector.ImageVector? = null) {
    MobileCanvasCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, color = Ink, fontWeight = FontWeight.ExtraBold)
            Text(body, color = InkMuted, fontSize = 12.sp, textAlign = TextAlign.Center)
            TextButton(onClick = onAction) {
                icon?.let { Icon(it, null, Modifier.size(18.dp)) }
                Text(actionLabel, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
