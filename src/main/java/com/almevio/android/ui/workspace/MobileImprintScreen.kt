/*
 * The 印记 screen (route daily_review): one day's entry with its week strip, level pills and
 * moments, the history of written days, and the input bar that appends to the day. The list is
 * built by MobileImprintContent33Scope, the input bar by MobileImprintBodyContent; this screen
 * owns their holders, the full-text editor, the delete confirmation and the image gallery.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.almevio.android.network.RetrofitClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Collects the view model state and keeps every UI holder as remembered state. It builds the list
 * scope and the input bar from these holders and overlays dialogs, each shown while its holder is
 * set.
 */
@Composable
fun MobileImprintScreen(
    onNavigateBack: () -> Unit,
    onNavigateToImprintTools: () -> Unit,
    onNavigateToVip: () -> Unit,
) {
    val vm: MobileImprintViewModel = viewModel()
    val state by vm.state.collectAsState()
    val context = LocalContext.current
    val colors = MaterialTheme.colorScheme
    val focusManager = LocalFocusManager.current
    // Preferences live in one private file. The board and descending keys embed the account, which
    // is the signed-in user's id as text, or empty without a user.
    val preferences = remember { context.getSharedPreferences("mobile_imprint", Context.MODE_PRIVATE) }
    val account = vm.tokens.user?.id?.toString().orEmpty()
    val today = MobileWorkspaceRules.today()
    // substringBefore returns the whole base URL when "/api" is absent. Otherwise this is the part
    // before it, passed on for resolving images.
    val imageOrigin = RetrofitClient.baseUrl.substringBefore("/api")

    // Remembered per account, so switching accounts rereads both saved choices. Both default to
    // false.
    val board = remember(account) { mutableStateOf(preferences.getBoolean("board:$account", false)) }
    val descending = remember(account) { mutableStateOf(preferences.getBoolean("descending:$account", false)) }
    val imprintMember = remember { mutableStateOf<MemberRange?>(null) }
    val title = remember { mutableStateOf("") }
    val gallery = remember { mutableStateOf<List<String>>(emptyList()) }
    val galleryIndex = remember { mutableIntStateOf(0) }
    val editText = remember { mutableStateOf("") }
    val editing = remember { mutableStateOf(false) }
    val deleteConfirmDay = remember { mutableStateOf<String?>(null) }
    val holders = remember { List(6) { mutableStateOf(false) } }
    // Destructuring takes the first five of the six holders, in this order.
    val (calendarOpen, readerOpen, levelMenu, richOpen, exportOpen) = holders
    val calMonthYm = remember { mutableStateOf("") }
    val pendingReaderDay = remember { mutableStateOf<String?>(null) }
    val pendingEditDay = remember { mutableStateOf<String?>(null) }
    val swipedKey = remember { mutableStateOf<String?>(null) }
    val voiceOpen = remember { mutableStateOf(false) }
    val captured = remember { mutableStateOf<MobileImprintImages.Context?>(null) }
    val weeklyOpen = remember { mutableStateOf(false) }

    // Keyed on the token, so everything reloads when the token changes. Until the membership range
    // is read, imprintMember stays null and isDayHistoryLocked locks no day.
    LaunchedEffect(vm.tokens.token) {
        vm.load()
        imprintMember.value = context.readMemberRange(vm.tokens.token)
    }
    val theme = state.themes[state.day]
    // The title field is reset to the stored theme whenever the day or its theme changes. Text
    // typed but not yet saved is replaced.
    LaunchedEffect(state.day, theme) { title.value = theme?.theme.orEmpty() }

    // Allows up to nine images. The result is uploaded only when an upload context was captured
    // before launch (see the add-image callback below).
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(9)) { uris: List<Uri> ->
        captured.value?.let { vm.uploadImages(uris, it) }
    }
    // Without a membership range, 30 free days apply. The cutoff is today minus (freeDays − 1), so
    // with 30 the open days are today and the 29 before it.
    val freeDays = imprintMember.value?.freeDays ?: 30
    val currentLevel = theme?.level ?: 0
    val review = state.review
    // The first bound of the day is used as a millisecond time when formatting the weekday and the
    // month heading.
    val selected = MobileRecordTimeRules.bounds(state.day).first
    val history = MobileImprintHistoryRules.cards(state.reviews, state.summaries, state.day)
    // One color per level from 0 to 4. currentLevel is clamped to that range, so a level of 7 uses
    // the color for 4.
    val levelColors = listOf(Color(0xFF9C9AA8), Color(0xFFE07A2F), Color(0xFF3A7BD5), Color(0xFF2E9E6B), Color(0xFF8E5BD0))
    // The scope is rebuilt on each recomposition and passed as the LazyColumn content. dayNumber
    // drops the leading zero ("05" becomes "5"), and relDay labels only today and yesterday.
    val content = MobileImprintContent33Scope(
        modernLayout = false,
        state = state,
        history = history,
        calendarOpen = calendarOpen,
        today = today,
        writtenDates = history.map { it.date }.toSet(),
        calMonthYm = calMonthYm,
        onMembership = onNavigateToVip,
        pendingReaderDay = pendingReaderDay,
        onDay = { day -> vm.load(day) },
        selected = selected,
        blocked = state.busy,
        colors = colors,
        onRetry = { vm.load() },
        levelColor = levelColors[currentLevel.coerceIn(0, 4)],
        imageOrigin = imageOrigin,
        currentLevel = currentLevel,
        readerOpen = readerOpen,
        weekdayText = SimpleDateFormat("EEEE", Locale.CHINA).format(Date(selected)),
        plainWords = review?.let { MobileImprintRules.plain(it.content).length } ?: 0,
        levelMenu = levelMenu,
        onTheme = vm::theme,
        title = title,
        focusManager = focusManager,
        imprintCutoff = MobileWorkspaceRules.addDays(today, -(freeDays - 1)),
        imprintMember = imprintMember,
        imprintFreeDays = freeDays,
        gallery = gallery,
        galleryIndex = galleryIndex,
        richOpen = richOpen,
        dayNumber = state.day.takeLast(2).toInt().toString(),
        relDay = when (state.day) { today -> "今天"; MobileWorkspaceRules.addDays(today, -1) -> "昨天"; else -> "" },
        monthYearText = SimpleDateFormat("yyyy年M月", Locale.CHINA).format(Date(selected)),
        descending = descending,
        preferences = preferences,
        account = account,
        editText = editText,
        editing = editing,
        exportOpen = exportOpen,
        board = board,
        swipedKey = swipedKey,
        pendingEditDay = pendingEditDay,
        deleteConfirmDay = deleteConfirmDay,
        onMoreHistory = vm::moreHistory,
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("印记") },
                navigationIcon = { IconButton(onClick = onNavigateBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
                actions = {
                    TextButton(onClick = MobileImprintContentOpenWeekly(weeklyOpen), modifier = Modifier.semantics(properties = MobileImprintContentSwitchToWeeklyDescription)) { Text("周记") }
                    TextButton(onClick = onNavigateToImprintTools) { Text("复盘工具") }
                },
            )
        },
        bottomBar = {
            Surface(color = colors.surface) {
                // The trailing () invokes the composable lambda that MobileImprintBodyContent
                // returns.
                MobileImprintBodyContent(
                    state, state.busy, imageOrigin, vm::removeImage, today, false, gallery, galleryIndex, colors,
                    vm::draft, { vm.load() }, { day -> vm.load(day) }, focusManager,
                    {
                        // The capture must happen first: the picker opens only when it returns
                        // non-null, and the picker result uploads against that same captured
                        // context.
                        captured.value = vm.captureImages()
                        if (captured.value != null) picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                    voiceOpen.value, { voiceOpen.value = true }, vm::send,
                )()
            }
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(12.dp), content = content)
    }

    // While editing is set, the editor covers the full screen. Saving goes through vm::replace,
    // and dismissing clears editing.
    if (editing.value) {
        Dialog(onDismissRequest = { editing.value = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(Modifier.fillMaxSize(), color = colors.surface) {
                MobileImprintEditorSurface(state, colors, state.busy, editText, editing, vm::replace)
            }
        }
    }
    // The dialog shows while a day is pending. Back and cancel both go through
    // MobileImprintContent34CancelConfirm, and confirm hands the day to vm.delete through
    // MobileImprintContent34DeleteConfirm.
    deleteConfirmDay.value?.let { day ->
        AlertDialog(
            onDismissRequest = MobileImprintContent34CancelConfirm(deleteConfirmDay),
            title = { Text("删除 $day 的印记？") },
            confirmButton = { TextButton(onClick = MobileImprintContent34DeleteConfirm({ vm.delete(it) }, day, deleteConfirmDay), content = MobileImprintContent34DeleteLabel(colors)) },
            dismissButton = { TextButton(onClick = MobileImprintContent34CancelConfirm(deleteConfirmDay), content = MobileImprintContent34CancelLabel(colors)) },
        )
    }
    if (voiceOpen.value) {
        // Recognized text is appended to the current draft rather than replacing it, and then the
        // dialog closes.
        MobileImprintVoiceDialog(state.day, { voiceOpen.value = false }) { text ->
            vm.draft(state.draft + text)
            voiceOpen.value = false
        }
    }
    // The gallery shows while the image list is non-empty and starts at galleryIndex. Dismissing
    // empties the list, which removes it.
    if (gallery.value.isNotEmpty()) {
        MobileImprintGallery(gallery.value, galleryIndex.intValue, imageOrigin) { gallery.value = emptyList() }
    }
    if (weeklyOpen.value) {
        // The weekly journal dialog stays up until its own dismiss clears weeklyOpen.
        MobileWeeklyJournalDialog(onDismiss = { weeklyOpen.value = false }, onMembership = onNavigateToVip)
    }
}
