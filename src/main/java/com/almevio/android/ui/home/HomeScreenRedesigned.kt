/*
 * Builds the home screen in Jetpack Compose and wires together the home, notification and
 * workspace view models. It collects their flows into State holders. Some holders are passed whole
 * to helper factories such as SideMenuContent, HomeScreenTopBarContent and QuickSectionContent.
 * Each factory returns a composable lambda that is invoked on the spot, so it reads the current
 * value during its own composition. Local MutableState flags decide which sheet or dialog is on
 * screen. Records shared between the action menu, delete dialog and edit sheet go through one
 * selectedRecord slot that every close path resets to null. Data loads once on first composition
 * and again for each new selected date. The small read and write helpers at the bottom, and
 * refreshMobile, give other functions access to the same holders and one refresh entry point.
 */
package com.almevio.android.ui.home

import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.almevio.android.data.model.QuickButton
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.home.components.HomeDatePickerSheet
import com.almevio.android.ui.home.components.QuickButtonManageSheet
import com.almevio.android.ui.home.components.RecordActionBottomSheet
import com.almevio.android.ui.home.components.RecordEditBottomSheet
import com.almevio.android.ui.home.components.TextInputBottomSheet
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.MobileHomeCheckinButton
import com.almevio.android.ui.workspace.MobileShareDialog
import com.almevio.android.ui.workspace.MobileOpenRecordStore
import com.almevio.android.ui.workspace.MobileTimerStartSheet
import com.almevio.android.ui.workspace.MobileWorkspaceViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import com.almevio.android.viewmodel.HomeUiState
import com.almevio.android.viewmodel.HomeViewModel
import com.almevio.android.viewmodel.NotificationViewModel
import com.almevio.android.ui.todo.CreateTodoBottomSheet
import com.almevio.android.ui.workspace.MobileComposer
import com.almevio.android.ui.workspace.MobileSupplementDialog
import kotlinx.coroutines.launch
import android.content.Context
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.ui.workspace.MobileRecordStatistics
import com.almevio.android.utils.TokenManager

/**
 * 首页 - UI编排
 *
 * 职责：协调各个组件，状态传递，生命周期管理
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreenRedesigned(
    viewModel: HomeViewModel,
    navController: NavHostController,
    modifier: Modifier = Modifier,
    onNavigateToTab: (String) -> Unit = {}
) {
    // ==================== 基础依赖 ====================
    val context = LocalContext.current
    // The scope is bound to this composition, so coroutines launched through it by the side menu
    // or top bar are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    
    // 通知ViewModel
    val notificationViewModel = remember { NotificationViewModel(context) }
    // The unread count is kept as a State object rather than unwrapped, so HomeScreenTopBarContent
    // receives the holder and reads the current number itself.
    val unreadCountState = notificationViewModel.unreadCount.collectAsState()
    
    // ==================== ViewModel状态收集 ====================
    val uiStateState = viewModel.uiState.collectAsState()
    // The same uiState flow is used in two forms: the holder goes to the top bar, and the
    // delegated value drives the error and message effects and the sheets below.
    val uiState by uiStateState
    val currentUserState = viewModel.currentUser.collectAsState()
    val currentUser by currentUserState
    val todayRecordsState = viewModel.todayRecords.collectAsState()
    val selectedDateState = viewModel.selectedDate.collectAsState()
    val selectedDate by selectedDateState
    val quickButtonsState = viewModel.quickButtons.collectAsState()
    val quickButtons by quickButtonsState
    val isLoadingQuickButtons by viewModel.isLoadingQuickButtons.collectAsState()
    val userTags by viewModel.userTags.collectAsState()
    val tagColorsState = viewModel.tagColors.collectAsState()
    val tagColors by tagColorsState
    val userTodos by viewModel.userTodos.collectAsState()
    // 构建todoId到tag的映射
    val todoTagsMap = remember(userTodos) {
        userTodos.mapNotNull { todo -> 
            todo.id?.let { id -> todo.effectiveTag?.let { tag -> id to tag } }
        }.toMap()
    }
    // These holders are not unwrapped here because SideMenuContent receives them whole and reads
    // them on its own recomposition.
    val summaryStatsState = viewModel.summaryStats.collectAsState()
    val isLoadingStatsState = viewModel.isLoadingStats.collectAsState()
    val recordCountByDateState = viewModel.recordCountByDate.collectAsState()
    val recordCountByDate by recordCountByDateState
    val isLoadingMenuRecordsState = viewModel.isLoadingMenuRecords.collectAsState()
    // Preview records are fed to the date picker sheet and filled in by LoadCalendarPreviewAction
    // when a date is previewed.
    val calendarPreviewRecords by viewModel.calendarPreviewRecords.collectAsState()
    
    // ==================== 本地UI状态 ====================
    val snackbarHostState = remember { SnackbarHostState() }
    // This holder is shared with the FAB content and HomeActionHandler, which both set it to true
    // to open the text input sheet. The delegate below is used for local reads and for closing the
    // sheet.
    val showBottomSheetState = remember { mutableStateOf(false) }
    var showBottomSheet by showBottomSheetState
    var showEditBottomSheet by remember { mutableStateOf(false) }
    val showQuickButtonManageState = remember { mutableStateOf(false) }
    // 快捷抽屉与计时
    val quickDrawerState = remember { mutableStateOf(false) }
    // A non-null quickActionsState opens QuickButtonManageSheet just as showQuickButtonManage
    // does, and that sheet's dismiss clears both.
    val quickDrawerFeedbackState = remember { mutableStateOf<String?>(null) }
    val quickActionsState = remember { mutableStateOf<QuickButton?>(null) }
    val timerTagsState = remember { mutableStateOf<List<String>>(emptyList()) }
    // The timer prefill and tags are passed to MobileTimerStartSheet when startTimerState becomes
    // true; a null prefill becomes an empty string there.
    val timerPrefillState = remember { mutableStateOf<String?>(null) }
    val startTimerState = remember { mutableStateOf(false) }
    var showQuickButtonManage by showQuickButtonManageState
    val showDatePickerState = remember { mutableStateOf(false) }
    var showDatePicker by showDatePickerState
    // The flag and message are written by HomeScreenContent and read by the animated overlay card
    // drawn over the Scaffold.
    val showQuickRecordToastState = remember { mutableStateOf(false) }
    val showQuickRecordToast by showQuickRecordToastState
    val quickRecordToastMessageState = remember { mutableStateOf("") }
    val quickRecordToastMessage by quickRecordToastMessageState
    // These dialog flags stay as plain MutableState and are used through .value rather than
    // through delegates.
    val showDailyReviewDialog = remember { mutableStateOf(false) }
    val showDayThemeDialog = remember { mutableStateOf(false) }
    val showShareResult = remember { mutableStateOf(false) }
    val dayTheme by viewModel.dayTheme.collectAsState()
    val dailyReview by viewModel.dailyReview.collectAsState()
    
    // 记录操作相关状态
    val showRecordActionMenuState = remember { mutableStateOf(false) }
    var showRecordActionMenu by showRecordActionMenuState
    // This one slot feeds the action menu, the delete dialog and the edit sheet. Each of them
    // renders only while it is non-null, and every dismiss, cancel or save path sets it back to
    // null.
    val selectedRecordState = remember { mutableStateOf<TimeRecord?>(null) }
    var selectedRecord by selectedRecordState
    var showDeleteConfirmDialog by remember { mutableStateOf(false) }
    
    // “…”菜单与其刷新所用的工作区
    val homeMenuState = remember { mutableStateOf(false) }
    // The key "home" makes this call return the same workspace model instance each time the screen
    // recomposes within the same owner.
    val workspace: MobileWorkspaceViewModel = viewModel(key = "home")
    val workspaceTasks by workspace.tasks.collectAsState()

    // 创建菜单（+）转来的动作：计时 / 记一笔 / 新待办 / 文本记录
    val manualTimerState = remember { mutableStateOf(false) }
    val manualSupplementState = remember { mutableStateOf(false) }
    val newTaskState = remember { mutableStateOf(false) }
    val startWithVoiceState = remember { mutableStateOf(false) }
    // The pending action comes from MobileComposer, outside this screen, so it can be queued from
    // another tab before the home screen is shown.
    val pendingAction by MobileComposer.pending.collectAsState()
    // The effect dispatches the action and then calls consume. After consume, the pending value
    // becomes null, which restarts the effect with null, and the let block skips. Each emitted
    // action is therefore handled once.
    LaunchedEffect(pendingAction) {
        pendingAction?.let { action ->
            HomeActionHandler(navController, manualTimerState, manualSupplementState, newTaskState, startWithVoiceState, showBottomSheetState)(action)
            MobileComposer.consume()
        }
    }

    // 抽屉状态
    val drawerState = remember { DrawerState(DrawerValue.Closed) }
    // The create and edit sheets get separate sheet states, so each sheet's expansion state is
    // tracked on its own.
    val bottomSheetState = rememberModalBottomSheetState()
    val editBottomSheetState = rememberModalBottomSheetState()
    
    // 图片管理状态
    var editNewSelectedImages by remember { mutableStateOf<List<Uri>>(emptyList()) }
    // Existing paths start from the selected record's images and new Uris come from the picker.
    // Together they count toward the six-image cap that both the picker callback and onAddImage
    // check.
    var editExistingImagePaths by remember { mutableStateOf<List<String>>(emptyList()) }
    
    // 图片选择器
    val editImagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems = 6)
    ) { uris ->
        Log.d("HomeScreen", "📸 编辑图片选择回调: ${uris.size}张")
        // The callback trims the picked images to the remaining capacity. With 2 existing and 3
        // new images, current is 5 and one slot remains, so from 4 picked Uris only the first is
        // added. coerceAtLeast(0) keeps the slot count at zero if the lists already hold more than
        // six.
        if (uris.isNotEmpty()) {
            val currentImages = editExistingImagePaths.size + editNewSelectedImages.size
            val remainingSlots = (6 - currentImages).coerceAtLeast(0)
            
            if (remainingSlots > 0) {
                val filtered = uris.take(remainingSlots)
                editNewSelectedImages = editNewSelectedImages + filtered
                Log.d("HomeScreen", "✅ 添加${filtered.size}张图片，当前共${editNewSelectedImages.size}张")
            } else {
                // This toast is reached when the picker returns images but no slot is left.
                Toast.makeText(context, "最多只能上传6张图片", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    // ==================== 数据加载 ====================
    LaunchedEffect(Unit) {
        // These loads run once, when the screen first enters composition. Day-specific data is
        // loaded separately by the effect keyed on the selected date.
        viewModel.loadCurrentUser()
        viewModel.loadQuickButtons()
        viewModel.loadUserTags()
        viewModel.loadUserTodos()
        viewModel.loadSummaryStats()
        viewModel.loadMenuRecords()
    }

    // The effect runs on first composition and again on every selectedDate change, so choosing a
    // date in the picker reloads that day's records.
    LaunchedEffect(selectedDate) {
        viewModel.loadTodayData(selectedDate)
    }

    // 错误/消息处理
    LaunchedEffect(uiState.error) {
        // Clearing the error after the toast resets the key to null, so a later error with the
        // same text still restarts the effect and is shown again.
        uiState.error?.let { error ->
            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
            viewModel.clearError()
        }
    }

    // The message works like the error above: clearMessage resets the key so a repeated message is
    // shown again.
    LaunchedEffect(uiState.message) {
        uiState.message?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.clearMessage()
        }
    }

    // ==================== UI渲染 ====================
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(
                modifier = Modifier.fillMaxWidth(0.65f)
            ) {
                // SideMenuContent returns a composable lambda, and the trailing () invokes it
                // inside the drawer sheet. The drawer takes 65 percent of the width.
                SideMenuContent(
                    currentUserState, summaryStatsState, recordCountByDateState, selectedDateState,
                    isLoadingStatsState, isLoadingMenuRecordsState, scope, drawerState, viewModel, navController
                )()
            }
        }
    ) {
        // The Box lets the quick record card and the bottom sheets draw on top of the Scaffold,
        // not inside its padded content.
        Box(modifier = Modifier.fillMaxSize()) {
            // The top bar receives the open-record store along with the menu state and the
            // workspace model, so its menu can refresh them.
            Scaffold(
                topBar = {
                    HomeScreenTopBarContent(
                        viewModel, showDatePickerState, selectedDateState, uiStateState, unreadCountState,
                        scope, drawerState, notificationViewModel, navController,
                        homeMenuState, workspace, MobileOpenRecordStore.get(context)
                    )()
                },
                snackbarHost = { SnackbarHostContent(snackbarHostState)() },
                floatingActionButton = { HomeScreenFabContent(showBottomSheetState)() },
                containerColor = MaterialTheme.colorScheme.background
            ) { paddingValues ->
                Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
                    // 当日主题与复盘入口
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
                        // Tapping this only raises the dialog flag; saving goes through
                        // DayThemeDialog's callbacks to the view model for the selected date.
                        TextButton(onClick = { showDayThemeDialog.value = true }) {
                            // If either dayTheme or its theme is null, the button label falls back
                            // to the prompt to set one.
                            Text(dayTheme?.theme?.let { "主题：$it" } ?: "设置主题")
                        }
                        TextButton(onClick = { showDailyReviewDialog.value = true }) {
                            Text(if (dailyReview != null) "查看复盘" else "写复盘")
                        }
                        // The share chip sets showShareResult, which shows MobileShareDialog at
                        // the bottom of the function.
                        ShareChipContent(showShareResult).invoke()
                        // The check-in button is labelled with the selected date string, not the
                        // current day.
                        MobileHomeCheckinButton(dateLabel = selectedDate)
                    }
                    // The quick section receives the drawer, feedback, action and timer holders,
                    // and through them it can open the manage sheet or the timer sheet.
                    QuickSectionContent(
                        quickDrawerFeedbackState, quickDrawerState, quickActionsState, quickButtonsState, tagColorsState,
                        viewModel, timerTagsState, timerPrefillState, startTimerState
                    ).invoke()
                    // The Column already applies the Scaffold padding, so HomeScreenContent gets
                    // zero padding here. The caller's modifier is applied to this content, not to
                    // the root drawer.
                    HomeScreenContent(
                        paddingValues = PaddingValues(0.dp),
                        modifier = modifier,
                        showQuickButtonManage = showQuickButtonManageState,
                        selectedRecord = selectedRecordState,
                        showRecordActionMenu = showRecordActionMenuState,
                        todoTagsMap = todoTagsMap,
                        todayRecords = todayRecordsState,
                        currentUser = currentUserState,
                        quickButtons = quickButtonsState,
                        viewModel = viewModel,
                        scope = scope,
                        selectedDate = selectedDateState,
                        quickRecordToastMessage = quickRecordToastMessageState,
                        showQuickRecordToast = showQuickRecordToastState,
                        navController = navController,
                        context = context
                    )
                }
            }

            // 快速记录Toast
            AnimatedVisibility(
                visible = showQuickRecordToast,
                enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
                exit = slideOutVertically(targetOffsetY = { it }) + fadeOut(),
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 80.dp)
            ) {
                // The card shows whatever message HomeScreenContent last wrote. It slides in from
                // its own height below and sits 80 dp from the top.
                Card {
                    Text(
                        text = quickRecordToastMessage,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                }
            }

            // ==================== ModalBottomSheets ====================

            // 无时间段的快捷按钮：开始计时
            if (startTimerState.value) {
                // The sheet is built fresh each time the flag becomes true, taking the prefill and
                // tags set by the quick section at that moment.
                MobileTimerStartSheet(
                    store = MobileOpenRecordStore.get(context),
                    initialContent = timerPrefillState.value.orEmpty(),
                    initialTags = timerTagsState.value,
                    onDismiss = { startTimerState.value = false }
                )
            }
            
            // TextInputBottomSheet - 用于新建文本记录
            if (showBottomSheet) {
                // Saving passes selectedDate as the record date, so records are created for the
                // day being viewed. The sheet flag is cleared right after createRecordFromInput is
                // called. uiState.isSubmitting and uiState.error are passed in as saving and
                // saveError.
                TextInputBottomSheet(
                    bottomSheetState = bottomSheetState,
                    onDismiss = { showBottomSheet = false },
                    onSave = { text, tags, images, rating, todoId ->
                        viewModel.createRecordFromInput(
                            inputText = text,
                            selectedTags = tags,
                            selectedImages = images,
                            rating = rating,
                            todoId = todoId,
                            context = context,
                            date = selectedDate
                        )
                        showBottomSheet = false
                    },
                    saving = uiState.isSubmitting,
                    availableTags = userTags,
                    tagColors = tagColors,
                    userTodos = userTodos,
                    quickButtons = quickButtons,
                    saveError = uiState.error,
                )
            }
            
            // DatePicker
            if (showDatePicker) {
                // The action objects wrap the state and the view model. Selecting a date goes
                // through SelectDateAction, and previewing a date loads preview records without
                // changing selectedDate.
                HomeDatePickerSheet(
                    selectedDate = selectedDate,
                    recordCountByDate = recordCountByDate,
                    calendarPreviewRecords = calendarPreviewRecords,
                    onDismiss = HideDatePickerAction(showDatePickerState),
                    onDateSelected = SelectDateAction(viewModel, showDatePickerState),
                    onPreviewDate = LoadCalendarPreviewAction(viewModel)
                )
            }
            
            // QuickButtonManageSheet
            if (showQuickButtonManage || quickActionsState.value != null) {
                // Either flag opens the sheet, so dismissing clears both. When there is no current
                // user, isVIP falls back to false.
                QuickButtonManageSheet(
                    quickButtons = quickButtons,
                    isVIP = currentUser?.actualVIPStatus ?: false,
                    availableTags = userTags,
                    tagColors = tagColors,
                    onDismiss = { quickActionsState.value = null; HideQuickButtonManageAction(showQuickButtonManageState)() },
                    onUpgradeClick = { navController.navigate(Screen.VipSubscription.route) },
                    onAddQuickButton = AddQuickButtonAction(viewModel),
                    onEditQuickButton = SaveQuickButtonAction(viewModel),
                    onDeleteQuickButton = DeleteQuickButtonAction(viewModel)
                )
            }
        }
    }
    
    // ==================== 记录操作 ====================
    
    // 记录操作菜单
    if (showRecordActionMenu && selectedRecord != null) {
        // Edit keeps selectedRecord so the edit sheet can use it, and delete keeps it so the
        // confirm dialog can use it. Only a plain dismiss clears it here.
        RecordActionBottomSheet(
            record = selectedRecord!!,
            onDismiss = {
                showRecordActionMenu = false
                selectedRecord = null
            },
            onEdit = {
                showRecordActionMenu = false
                showEditBottomSheet = true
            },
            onDelete = {
                showRecordActionMenu = false
                showDeleteConfirmDialog = true
            }
        )
    }
    
    // 删除确认对话框
    if (showDeleteConfirmDialog && selectedRecord != null) {
        // If the record has no id, confirming deletes nothing but still closes the dialog and
        // clears the selection. A successful delete passes selectedDate so that day's data can be
        // refreshed.
        AlertDialog(
            onDismissRequest = {
                showDeleteConfirmDialog = false
                selectedRecord = null
            },
            title = { Text("确认删除") },
            text = { Text("确定要删除这条记录吗？此操作无法撤销。") },
            confirmButton = {
                TextButton(onClick = {
                    selectedRecord?.id?.let { recordId ->
                        viewModel.deleteRecord(recordId, selectedDate)
                    }
                    showDeleteConfirmDialog = false
                    selectedRecord = null
                }) {
                    Text("删除", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showDeleteConfirmDialog = false
                    selectedRecord = null
                }) {
                    Text("取消")
                }
            }
        )
    }
    
    // 编辑记录BottomSheet
    if (showEditBottomSheet && selectedRecord != null) {
        // Keyed on the record, this seeds the image lists each time a different record is opened
        // for editing, and it drops any new images picked for a previous record.
        LaunchedEffect(selectedRecord) {
            editExistingImagePaths = selectedRecord!!.images.toList()
            editNewSelectedImages = emptyList()
        }
        
        RecordEditBottomSheet(
            bottomSheetState = editBottomSheetState,
            record = selectedRecord!!,
            availableTags = userTags,
            tagColors = tagColors,
            userTodos = userTodos,
            existingImagePaths = editExistingImagePaths,
            newSelectedImages = editNewSelectedImages,
            onDismiss = {
                showEditBottomSheet = false
                selectedRecord = null
                editExistingImagePaths = emptyList()
                editNewSelectedImages = emptyList()
            },
            onRemoveExistingImage = { imagePath -> editExistingImagePaths = editExistingImagePaths - imagePath },
            onRemoveNewImage = { uri -> editNewSelectedImages = editNewSelectedImages - uri },
            onAddImage = {
                if (editExistingImagePaths.size + editNewSelectedImages.size >= 6) {
                    // The cap is checked before launching, and the picker callback checks again.
                    // The picker allows six at a time regardless of how many are already attached.
                    Toast.makeText(context, "最多只能上传6张图片", Toast.LENGTH_SHORT).show()
                } else {
                    // The request limits the picker to images only; the six-item maximum comes
                    // from the launcher's contract.
                    editImagePickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }
            },
            onSave = { text, tags, rating, todoId, startTime, endTime ->
                selectedRecord?.id?.let { recordId ->
                    viewModel.updateRecord(
                        recordId = recordId,
                        inputText = text,
                        selectedTags = tags,
                        selectedImages = editNewSelectedImages,
                        existingImagePaths = editExistingImagePaths,
                        rating = rating,
                        todoId = todoId.takeIf { it > 0 },
                        context = context,
                        date = selectedDate,
                        fallbackStartTime = startTime.ifBlank { null },
                        fallbackEndTime = endTime.ifBlank { null }
                    )
                }
                showEditBottomSheet = false
                selectedRecord = null
                editExistingImagePaths = emptyList()
                editNewSelectedImages = emptyList()
            }
        )
    }

    // 每日复盘对话框
    if (showShareResult.value) MobileShareDialog(onDismiss = { showShareResult.value = false })

    // Saving and deleting both pass selectedDate, and each closes the dialog after calling the
    // view model.
    if (showDailyReviewDialog.value) {
        DailyReviewDialog(
            review = dailyReview,
            onDismiss = { showDailyReviewDialog.value = false },
            onSave = { content ->
                viewModel.saveDailyReview(selectedDate, content)
                showDailyReviewDialog.value = false
            },
            onDelete = {
                viewModel.deleteDailyReview(selectedDate)
                showDailyReviewDialog.value = false
            }
        )
    }

    // 当日主题对话框
    if (showDayThemeDialog.value) {
        // Save and delete here only call the view model; the dialog closes only through onDismiss.
        DayThemeDialog(
            dayTheme = dayTheme,
            onDismiss = { showDayThemeDialog.value = false },
            onSave = { theme, level -> viewModel.setDayTheme(selectedDate, theme, level) },
            onDelete = { viewModel.deleteDayTheme(selectedDate) }
        )
    }

    // 记一笔（开始计时时带计时）与新待办
    if (manualSupplementState.value) {
        // The dialog receives the current time as its day, not selectedDate. It opens in timer
        // mode when the create menu asked for a timer. On success it runs ReloadTodayAction for
        // the selected date.
        MobileSupplementDialog(
            day = System.currentTimeMillis(),
            initialTimer = manualTimerState.value,
            onDismiss = { manualSupplementState.value = false },
            onSuccess = {
                manualSupplementState.value = false
                ReloadTodayAction(viewModel, workspace, context, MobileOpenRecordStore.get(context), selectedDateState)()
            }
        )
    }
    if (newTaskState.value) {
        // Submission goes through the workspace model, which is given DismissNewTask to run when
        // creation completes. Its creating flag and error are shown while the request runs.
        CreateTodoBottomSheet(
            onDismiss = DismissNewTask(newTaskState),
            onSubmit = { request -> workspace.create(request, DismissNewTask(newTaskState)) },
            running = workspaceTasks.creating,
            error = workspaceTasks.error,
        )
    }
}

// ==================== 状态读写 ====================

internal fun readSelectedDate(selectedDate: State<String>): String = selectedDate.value

/**
 * These readers return the holder's current value. When called from composition, the read is
 * tracked by the Compose snapshot system like any direct .value read.
 */
internal fun readUiState(uiState: State<HomeUiState>): HomeUiState = uiState.value

internal fun readNotificationUnreadCount(unreadCount: State<Int>): Int = unreadCount.value

/**
 * These writers set the holder's value, which schedules recomposition of every composable that
 * read it.
 */
internal fun writeShowDatePicker(showDatePicker: MutableState<Boolean>, value: Boolean) {
    showDatePicker.value = value
}

internal fun writeShowBottomSheet(showBottomSheet: MutableState<Boolean>, value: Boolean) {
    showBottomSheet.value = value
}

internal fun writeShowQuickButtonManage(showQuickButtonManage: MutableState<Boolean>, value: Boolean) {
    showQuickButtonManage.value = value
}

internal fun writeShowQuickRecordToast(showQuickRecordToast: MutableState<Boolean>, value: Boolean) {
    showQuickRecordToast.value = value
}

internal fun writeQuickRecordToastMessage(quickRecordToastMessage: MutableState<String>, value: String) {
    quickRecordToastMessage.value = value
}

/**
 * This returns the same value as readSelectedDate.
 */
internal fun selectedDateOf(selectedDate: State<String>): String = selectedDate.value

internal fun quickButtonsOf(quickButtons: State<List<QuickButton>>): List<QuickButton> = quickButtons.value

internal fun tagColorsOf(tagColors: State<Map<String, String>>): Map<String, String> = tagColors.value

/**
 * The quick drawer accessors work on the same holders that HomeScreenRedesigned passes into
 * QuickSectionContent.
 */
internal fun quickDrawerOpenOf(quickDrawer: MutableState<Boolean>): Boolean = quickDrawer.value

internal fun quickDrawerFeedbackOf(quickDrawerFeedback: MutableState<String?>): String? = quickDrawerFeedback.value

internal fun setQuickDrawer(quickDrawer: MutableState<Boolean>, value: Boolean) {
    quickDrawer.value = value
}

internal fun setQuickDrawerFeedback(quickDrawerFeedback: MutableState<String?>, value: String?) {
    quickDrawerFeedback.value = value
}

/**
 * Setting a non-null button here opens QuickButtonManageSheet, because the screen shows it
 * whenever this holder is non-null.
 */
internal fun setQuickActions(quickActions: MutableState<QuickButton?>, value: QuickButton?) {
    quickActions.value = value
}

internal fun setTimerTags(timerTags: MutableState<List<String>>, value: List<String>) {
    timerTags.value = value
}

/**
 * A null prefill reaches MobileTimerStartSheet as empty initial content.
 */
internal fun setTimerPrefill(timerPrefill: MutableState<String?>, value: String?) {
    timerPrefill.value = value
}

/**
 * Setting true shows MobileTimerStartSheet, and that sheet's onDismiss sets it back to false.
 */
internal fun setStartTimer(startTimer: MutableState<Boolean>, value: Boolean) {
    startTimer.value = value
}

/** FAB 图标与 Snackbar 外观 */
internal object HomeScreenRedesignedComposables {
    /**
     * Holding the lambdas in vals means each getter returns the same instance on every call.
     */
    private val fabContent: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = "新建记录")
    }

    private val snackbarContent: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(snackbarData = data)
    }

    /**
     * The getter returns the shared add-icon lambda for use as FAB content.
     */
    fun getFabContent(): @Composable () -> Unit = fabContent

    /**
     * The getter returns the shared lambda that renders each SnackbarData with the default
     * Snackbar.
     */
    fun getSnackbarContent(): @Composable (SnackbarData) -> Unit = snackbarContent
}

/*
 * Offers one refresh entry point for the home screen, driving the workspace model and the
 * open-record store together.
 */
// Reloads the task list, today's records in the user's time zone, and the open-record store.
internal fun refreshMobile(model: MobileWorkspaceViewModel, context: Context, store: MobileOpenRecordStore) {
    // Tasks are refreshed first, then records for the computed day, then the open-record store.
    // The boolean arguments are passed through to the model's own refresh methods.
    model.refreshTasks(false)
    // The day is computed from the current clock at call time, so a refresh after midnight moves
    // to the new day; the zone comes from the user stored by TokenManager.
    model.refreshRecords(
        MobileOverview.day(System.currentTimeMillis(), MobileRecordStatistics.zone(TokenManager(context).getUser())),
        true
    )
    // The open-record store is refreshed from its own state and takes no day argument here.
    store.refresh()
}
