/*
 * Builds the calendar sync settings screen in Compose: it reads each setting and the sync status
 * from CalendarSyncViewModel as Compose state, and it sends every user action back through view
 * model methods that take the current context. The user grants read and write calendar permission,
 * switches import from device calendars on or off, picks source calendars and a day range, and
 * starts a manual sync in either direction. A separate reverse-sync object, fetched once,
 * publishes a pending count and an error that control a retry button. When the view model reports
 * a finished or failed sync, a result card shows the counts or the message until it is dismissed.
 */
package com.almevio.android.ui.settings

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.almevio.android.R
import com.almevio.android.data.manager.CalendarReverseSync
import com.almevio.android.data.manager.DeviceCalendar

/**
 * Calendar sync settings: permission, calendar → AlmeVio, AlmeVio → calendar
 * and the result of the last sync.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalendarSyncScreen(
    onNavigateBack: () -> Unit = {},
    // This version offers no membership prompt; the route's callback is not used.
    onOpenVipSubscription: () -> Unit = {},
) {
    val context = LocalContext.current
    val viewModel: CalendarSyncViewModel = viewModel()

    // Keyed on Unit, so init runs once while the screen stays in composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.init(context)
    }

    val hasPermission by viewModel.hasCalendarPermission.collectAsState()
    val availableCalendars by viewModel.availableCalendars.collectAsState()
    val selectedSourceIds by viewModel.selectedSourceCalendarIds.collectAsState()
    val syncRangeDays by viewModel.syncRangeDays.collectAsState()
    val calToTfEnabled by viewModel.calendarToAlmeVioEnabled.collectAsState()
    // The State holder is kept as well as its delegated value, because
    // AlmeVioToCalendarToggleHandler is given the holder and can read the current value whenever
    // it runs.
    val tfToCalEnabledState = viewModel.almeVioToCalendarEnabled.collectAsState()
    val tfToCalEnabled by tfToCalEnabledState
    val syncStatus by viewModel.syncStatus.collectAsState()
    val reverseMirror = remember { CalendarReverseSync.get(context) }
    val reverseState = reverseMirror.state.collectAsState()
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
    // retry started here does not outlive the screen.
    val reverseScope = rememberCoroutineScope()

    // Pending calendar changes are retried each time the screen opens.
    LaunchedEffect(Unit, block = CalendarSyncRetryAction(reverseMirror))

    // Reload once both read and write access were granted
    val permLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        if (results[Manifest.permission.READ_CALENDAR] == true &&
            results[Manifest.permission.WRITE_CALENDAR] == true
        ) {
            // Nothing happens unless both permissions are granted, so granting only one leaves the
            // permission prompt on screen. When checkPermission makes hasPermission true, the
            // effect below loads the calendars again.
            viewModel.checkPermission(context)
            viewModel.loadAvailableCalendars(context)
        }
    }

    // Restarts whenever hasPermission changes, and also runs on first composition. Calendars load
    // only when the flag is true, so a screen opened with permission already granted loads them
    // right away.
    LaunchedEffect(hasPermission) {
        if (hasPermission) {
            viewModel.loadAvailableCalendars(context)
        }
    }

    // The MutableState holders are passed to the dialog and toggle helpers, which write them
    // directly. The delegated vars read and write the same holders, so both sides see the same
    // flag and direction.
    val firstEnableDialogState = remember { mutableStateOf(false) }
    var showFirstEnableDialog by firstEnableDialogState
    val pendingDirectionState = remember { mutableStateOf("") }
    var pendingToggleDirection by pendingDirectionState
    var showRangeDropdown by remember { mutableStateOf(false) }

    // 0 stands for the whole calendar
    val rangeOptions = listOf(7, 30, 90, 180, 365, 0)

    // Zero content insets mean the Scaffold adds no system bar padding, so innerPadding holds only
    // the space for the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Í¬²½ÉèÖÃ") },
                navigationIcon = {
                    TextButton(onClick = onNavigateBack) {
                        Text("·µ»Ø", color = Color(0xFF1A1A1A))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFFF8F9FA),
                    titleContentColor = Color(0xFF1A1A1A),
                    navigationIconContentColor = Color(0xFF1A1A1A)
                )
            )
        },
        containerColor = Color(0xFFF8F9FA),
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(Modifier.height(16.dp))

            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFBEB))
            ) {
                Text(
                    text = "开启后，系统日历与替码之间的事件将自动同步",
                    color = Color(0xFF92400E),
                    fontSize = 13.sp,
                    modifier = Modifier.padding(12.dp)
                )
            }

            Spacer(Modifier.height(16.dp))

            // With permission granted, this section draws only its title, because the warning card
            // and the button appear only while hasPermission is false.
            SettingsSection(title = "权限") {
                if (!hasPermission) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF4E1))
                    ) {
                        Text(
                            text = "ÐèÒªÈÕÀúÈ¨ÏÞ²ÅÄÜ×Ô¶¯Í¬²½ÈÕÀúÊÂ¼þ",
                            color = Color(0xFF8A4D00),
                            fontSize = 13.sp,
                            modifier = Modifier.padding(12.dp)
                        )
                    }

                    // Both permissions are asked for in one launch, and the result goes to the
                    // permLauncher callback above.
                    PushButton(
                        text = "»ñÈ¡ÈÕÀúÈ¨ÏÞ",
                        onClick = {
                            permLauncher.launch(
                                arrayOf(
                                    Manifest.permission.READ_CALENDAR,
                                    Manifest.permission.WRITE_CALENDAR,
                                )
                            )
                        },
                        iconRes = R.drawable.calendar,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            SettingsSection(title = "日历 → 替码") {
                // The switch is disabled without permission. If it is still asked to enable
                // without permission, the setting is left unchanged: the first-enable dialog opens
                // and "to_tf" is stored for the confirm step. Turning it off, or turning it on
                // with permission, goes straight to the view model.
                SettingsItemSwitch(
                    title = "Æôµ±ÈÕÀú¡ú»»ÂëÍ¬²½",
                    subtitle = "½«¹´Ñ¡ÈÕÀúµÄÊÂ¼þµ¼Èëµ½»»Âë",
                    checked = calToTfEnabled,
                    enabled = hasPermission,
                    onCheckedChange = { enabled ->
                        if (enabled && !hasPermission) {
                            showFirstEnableDialog = true
                            pendingToggleDirection = "to_tf"
                        } else {
                            viewModel.setCalendarToAlmeVioEnabled(context, enabled)
                        }
                    }
                )

                // The source calendar list appears only while import is on and permission is held,
                // so turning import off hides the choices without clearing selectedSourceIds.
                if (calToTfEnabled && hasPermission) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "Ñ¡ÔñÒªÍ¬²½µÄÈÕÀú",
                        style = AppType.satoshi(13.sp, color = Color(0xFF535057)),
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )
                    Spacer(Modifier.height(4.dp))

                    // Each row is checked by membership in the selected id set. The row passes the
                    // flipped value, and toggleSourceCalendar receives it with the calendar id.
                    availableCalendars.forEach { cal ->
                        val isSelected = cal.id in selectedSourceIds
                        CalendarCheckItem(
                            calendar = cal,
                            isSelected = isSelected,
                            onToggle = { checked ->
                                viewModel.toggleSourceCalendar(context, cal.id, checked)
                            }
                        )
                    }
                }

                Divider(
                    modifier = Modifier.padding(vertical = 8.dp),
                    thickness = 0.5.dp
                )

                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Í¬²½·¶Î§", style = AppType.settingsItemTitle)
                    Spacer(Modifier.height(8.dp))

                    // labels is built in step with rangeOptions, so labels[i] describes
                    // rangeOptions[i]. For example, index 5 maps 0 to the whole-calendar label.
                    val labels = rangeOptions.map { days ->
                        when (days) {
                            7 -> "×î½ü 7 ÌìÄÚ"
                            30 -> "×î½ü 30 ÌìÄÚ"
                            90 -> "×î½ü 90 ÌìÄÚ"
                            180 -> "×î½ü 180 ÌìÄÚ"
                            365 -> "×î½ü 1 ÄêÄÚ"
                            0 -> "ÈÕÀúÈ«²¿"
                            else -> "×î½ü $days Ìì"
                        }
                    }

                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // A pill is selected when its option equals syncRangeDays. With a stored
                        // value of 30, only index 1 is highlighted, and a stored value that is not
                        // in rangeOptions highlights none.
                        labels.forEachIndexed { index, label ->
                            SmallPillButton(
                                text = label,
                                selected = rangeOptions[index] == syncRangeDays,
                                onClick = { viewModel.setSyncRangeDays(context, rangeOptions[index]) }
                            )
                        }
                    }
                }

                // Both direction buttons read the same syncStatus, so a running sync in either
                // direction disables both of them until the status changes.
                if (calToTfEnabled && hasPermission) {
                    Button(
                        onClick = SyncCalendarToAlmeVioAction(viewModel, context),
                        enabled = syncStatus !is SyncStatus.Running,
                        modifier = Modifier.fillMaxWidth().padding(16.dp)
                    ) { CalendarToAlmeVioSyncButtonContent(syncStatus is SyncStatus.Running) }
                }
            }

            Spacer(Modifier.height(16.dp))

            SettingsSection(title = "替码 → 日历") {
                // The handler gets the read-only switch state plus the two MutableState holders
                // for the dialog and the pending direction. It can therefore open the shared
                // first-enable dialog with the same state the import switch uses.
                SettingsItemSwitch(
                    title = "Æôµ±»»Âë¡úÈÕÀú·´Ïò",
                    subtitle = "½«»»ÂëÖÐµÄÊÂ¼þÍ¬²½µ½ÄãµÄÈÕÀú",
                    checked = tfToCalEnabled,
                    enabled = hasPermission,
                    onCheckedChange = AlmeVioToCalendarToggleHandler(
                        viewModel, context, tfToCalEnabledState, pendingDirectionState, firstEnableDialogState
                    )
                )

                if (hasPermission) {
                    Text(
                        text = "×´Ì¬£ºÒÑ¹ºÈï",
                        color = Color(0xFF10B981),
                        fontSize = 13.sp,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                }

                // Manual export appears only while the export switch is on and permission is held,
                // and it is disabled by the same Running check as the import button.
                if (tfToCalEnabled && hasPermission) {
                    Button(
                        onClick = SyncAlmeVioToCalendarAction(viewModel, context),
                        enabled = syncStatus !is SyncStatus.Running,
                        modifier = Modifier.fillMaxWidth().padding(16.dp)
                    ) { AlmeVioToCalendarSyncButtonContent(syncStatus is SyncStatus.Running) }
                }
                // Calendar changes not yet written stay queued; they can be retried here.
                if (reverseState.value.pending > 0) {
                    reverseState.value.error?.let {
                        Text(it, color = Color(0xFFC62828), fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp))
                    }
                    // CalendarReverseButtonText returns a lambda that takes the RowScope, and it
                    // is called with this, the receiver of the TextButton content, so the label is
                    // built from the live reverseState.
                    TextButton(
                        onClick = CalendarReverseSyncAction(reverseScope, reverseMirror),
                        modifier = Modifier.padding(horizontal = 8.dp),
                        content = { CalendarReverseButtonText(reverseState)(this) }
                    )
                }
                // Unlike the other controls in this section, the reset button is shown whatever
                // the permission and switch states are.
                TextButton(
                    onClick = ResetSyncedEventIdsAction(viewModel, context),
                    modifier = Modifier.padding(horizontal = 8.dp)
                ) { Text("重置已导入记录") }
            }

            Spacer(Modifier.height(16.dp))

            // Running and every other status draw no card. SyncResultCard also returns early for
            // those, so both checks agree.
            if (syncStatus is SyncStatus.Done || syncStatus is SyncStatus.Error) {
                // Dismissing calls resetStatus, and the card stays until syncStatus is no longer
                // Done or Error.
                SyncResultCard(
                    syncStatus = syncStatus,
                    onDismiss = { viewModel.resetStatus() }
                )
                Spacer(Modifier.height(16.dp))
            }

            Spacer(Modifier.height(100.dp))
        }
    }

    // The dialog is drawn outside the Scaffold and sits over the whole screen while the flag is
    // true.
    if (showFirstEnableDialog) {
        // Dismissing passes only the dialog flag state, so pendingToggleDirection keeps its value
        // until the confirm button clears it.
        AlertDialog(
            onDismissRequest = CalendarSyncDismissAction(firstEnableDialogState),
            title = { Text("ÈÕÀúÈ¨ÏÞÊÚÈ¨") },
            text = { Text("ÈÕÀúÍ¬²½ÐèÒªÄãÔÊÐíÓ¦ÓÃ·ÃÎÊÈÕÀúÈ¨ÏÞ¡£ÊÚÈ¨Â·Ïß²»»áÉÏ´«ÈÎºÎÈÕÀúÊ¼þµ½·þÎñÆ÷¡£") },
            confirmButton = {
                TextButton(onClick = {
                    CalendarSyncConfirmAction(viewModel, context, firstEnableDialogState, pendingDirectionState)()
                    viewModel.checkPermission(context)
                    pendingToggleDirection = ""
                }) { Text("È·¶¨") }
            },
            dismissButton = {
                TextButton(onClick = CalendarSyncDismissAction(firstEnableDialogState)) { Text("È¡Ïû") }
            }
        )
    }
}

/**
 * Draws one stateless calendar row. A click anywhere on the row reports the opposite of
 * isSelected, and the caller owns the real selection.
 */
@Composable
private fun CalendarCheckItem(
    calendar: DeviceCalendar,
    isSelected: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onToggle(!isSelected) }
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Draws the checkbox: green fill, border and a white check mark when selected; a
        // transparent box with a grey border otherwise.
        Box(
            modifier = Modifier
                .size(20.dp)
                .background(
                    if (isSelected) Color(0xFF4CAF50) else Color.Transparent,
                    RoundedCornerShape(4.dp)
                )
                .border(1.5.dp, if (isSelected) Color(0xFF4CAF50) else Color(0xFFCCCCCC), RoundedCornerShape(4.dp)),
            contentAlignment = Alignment.Center
        ) {
            if (isSelected) {
                Icon(
                    Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = Color.White
                )
            }
        }
        Spacer(Modifier.width(12.dp))

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(
                    text = calendar.displayName,
                    color = Color(0xFF1A1A1A),
                    fontSize = 14.sp,
                )
                // Calendars generated by the system get a badge
                val systemNames = setOf(
                    "联系人生日",
                    "生日",
                    "忌日",
                    "公历生日",
                    "农历生日",
                )
                // Matching is exact against displayName, so a name with extra spaces or another
                // spelling gets no badge.
                if (systemNames.contains(calendar.displayName)) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "系统",
                        color = Color(0xFF8E8E93),
                        fontSize = 10.sp,
                        modifier = Modifier
                            .background(Color(0xFFF0F0F0), RoundedCornerShape(3.dp))
                            .padding(horizontal = 4.dp, vertical = 1.dp)
                    )
                }
            }
            // The account line is left out when accountName is empty, so such rows show only the
            // calendar name.
            if (calendar.accountName.isNotEmpty()) {
                Text(
                    text = calendar.accountName,
                    color = Color(0xFF8E8E93),
                    fontSize = 11.sp,
                )
            }
        }
    }
}

/**
 * Draws a card for a Done or Error status and returns early without drawing anything for any other
 * status. For Done, the title adds the direction, and the body lists the imported, skipped, failed
 * and total counts, for example 3, 1, 0 and 4.
 */
@Composable
private fun SyncResultCard(
    syncStatus: SyncStatus,
    onDismiss: () -> Unit,
) {
    // Destructuring takes the Quadruple values in order: background colour, text colour, title and
    // body. Both branches must build them in that order.
    val (bgColor, textColor, title, body) = when (syncStatus) {
        is SyncStatus.Done -> {
            val stats = syncStatus.stats
            Quadruple(
                Color(0xFFE8F5E9),
                Color(0xFF2E7D32),
                "✅ 同步完成（${syncStatus.direction}）",
                "导入 ${stats.imported} 条  跳过 ${stats.skipped} 条  失败 ${stats.failed} 条（共 ${stats.total} 条）"
            )
        }
        is SyncStatus.Error -> Quadruple(
            Color(0xFFFFEBEE),
            Color(0xFFC62828),
            "❌ 同步失败",
            syncStatus.message
        )
        else -> return
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = bgColor)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // Zero content padding keeps the close button from adding its default inner
                // spacing next to the title.
                TextButton(
                    onClick = onDismiss,
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Text("¹Ø±Õ", color = textColor)
                }
            }
            Spacer(Modifier.height(4.dp))
            Text(
                text = body,
                color = textColor,
                fontSize = 13.sp,
            )
        }
    }
}
