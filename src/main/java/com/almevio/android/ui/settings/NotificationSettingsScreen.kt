/*
 * Notification settings (route notification_settings): a lock-screen preview, whether the app may
 * post notifications, exact ("time-sensitive") alarms, the daily reminders with their times
 * (NotificationReminderManager schedules them, ReminderReceiver posts them), the afternoon todo
 * reminder with its note, and a hint.
 */
package com.almevio.android.ui.settings

import android.Manifest
import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Switch
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat
import com.almevio.android.ui.workspace.MobileTodoGentleReminderRules
import com.almevio.android.utils.NotificationReminderManager
import com.almevio.android.utils.TokenManager
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.graphics.Color

// ─── Main screen ─────────────────────────────────────────────────────────────

@Composable
fun NotificationSettingsScreen(
    onNavigateBack: () -> Unit = {},
) {
    // The Scaffold's content insets are zeroed, so the only padding the column gets is the top-bar
    // space passed in as padding; everything below scrolls as one column.
    Scaffold(
        containerColor = Color(0xFFF8F9FA),
        topBar = {
            TopAppBar(
                title = { Text("通知提醒") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // Tapping the back arrow only calls onNavigateBack, which does nothing by
                        // default, so the caller must supply the navigation.
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "返回",
                            tint = Color(0xFF000D1A),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFFF8F9FA),
                    navigationIconContentColor = Color(0xFF1A1A1A),
                    titleContentColor = Color(0xFF1A1A1A),
                ),
            )
        },
        contentWindowInsets = WindowInsets(0),
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
        // Sections stack top to bottom in this order; TimeSensitiveToggle draws nothing below
        // Android 12, and the rest then close up around it.
        LockScreenPreviewCard()
        NotificationMasterToggle()
        TimeSensitiveToggle()
        TimePreferenceSelector()
        CoupleSyncToggle()
        AboutCoupleSection()
        InfoHint()
        }
    }
}

// ─── Parts ───────────────────────────────────────────────────────────────────

private val REMINDER_IDS = listOf(
    NotificationReminderManager.REMINDER_MORNING_TODO,
    NotificationReminderManager.REMINDER_NOON_RECORD,
    NotificationReminderManager.REMINDER_EVENING_RECORD,
    NotificationReminderManager.REMINDER_NIGHT_RECORD,
    NotificationReminderManager.REMINDER_DIARY_REVIEW,
    NotificationReminderManager.REMINDER_NIGHT_TODO,
)

/**
 * Hour and minute come from the manager's stored values and are zero-padded, so hour 7, minute 5
 * gives "07:05".
 */
private fun reminderTime(context: Context, id: Int) = "%02d:%02d".format(
    NotificationReminderManager.getReminderHour(context, id),
    NotificationReminderManager.getReminderMinute(context, id),
)

/** One row: title, optional subtitle, and a switch. */
@Composable
private fun SwitchRow(title: String, subtitle: String?, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The text column takes weight 1f, so it gets all the width the switch leaves and the switch
    // stays at the row's end.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = 15.sp, color = Color(0xFF1A1A1A))
            // The daily reminder rows pass null here and get a single line of text.
            if (subtitle != null) Text(subtitle, fontSize = 12.sp, color = Color(0xFF8E8E93))
        }
        // The switch only shows the checked value it is given; each caller must update its own
        // state in onCheckedChange, or the switch will not move.
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/** What a reminder looks like on the lock screen: the first switched-on one, else the morning todo reminder. */
@Composable
private fun LockScreenPreviewCard() {
    // Reminder state is read straight from NotificationReminderManager during composition, not
    // from any observed state.
    val context = LocalContext.current
    val id = REMINDER_IDS.firstOrNull { NotificationReminderManager.isReminderEnabled(context, it) }
        ?: NotificationReminderManager.REMINDER_MORNING_TODO
    // A dark card with white title text is used for the lock-screen look.
    Card(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1F2937)),
    ) {
        Column(Modifier.padding(16.dp)) {
            Text("锁屏预览 · ${reminderTime(context, id)}", fontSize = 12.sp, color = Color(0xFF9CA3AF))
            Spacer(Modifier.height(6.dp))
            // orEmpty turns a missing title for this id into blank text instead of a crash.
            Text(NotificationReminderManager.REMINDER_TITLES[id].orEmpty(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = Color.White)
        }
    }
}

/** Whether the app may post notifications; asks for the permission (Android 13+) or opens the system page. */
@Composable
private fun NotificationMasterToggle() {
    val context = LocalContext.current
    // The system's current answer is read once, when the row first composes; after that, only the
    // permission result below changes it.
    var allowed by remember { mutableStateOf(NotificationManagerCompat.from(context).areNotificationsEnabled()) }
    // The permission dialog's result becomes the switch state directly.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        allowed = granted
    }
    SwitchRow("允许通知", "关闭后所有提醒都不会出现", allowed) { on ->
        if (on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context is not an
            // Activity.
            context.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}

/** Exact alarms, so reminders come on the minute; the system page grants them (Android 12+). */
@Composable
private fun TimeSensitiveToggle() {
    // canScheduleExactAlarms and ACTION_REQUEST_SCHEDULE_EXACT_ALARM exist only from Android 12
    // (S), so below that the row is not drawn at all.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
    val context = LocalContext.current
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // The switch shows whether exact alarms are allowed right now; its new value is ignored, and
    // any tap just opens the system page for this package.
    SwitchRow("准时提醒", "允许精确闹钟，提醒按设定时刻送达", alarmManager.canScheduleExactAlarms()) {
        context.startActivity(
            Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

/** The daily reminders: each with its switch and its time (tap the time to change it). */
@Composable
private fun TimePreferenceSelector() {
    val context = LocalContext.current
    // Bumped after each change so the rows read the manager's stored values again.
    var revision by remember { mutableIntStateOf(0) }
    // The heading and every reminder row go straight into the caller's column, since this
    // composable adds no layout of its own.
    Text("每日提醒", Modifier.padding(start = 20.dp, top = 16.dp, bottom = 4.dp), fontSize = 13.sp, color = Color(0xFF8E8E93))
    REMINDER_IDS.forEach { id ->
        key(id, revision) {
            // The time is formatted once per build of the row, which is why a new time only
            // appears after revision changes.
            val time = reminderTime(context, id)
            SwitchRow(
                NotificationReminderManager.REMINDER_TITLES[id].orEmpty(),
                null,
                NotificationReminderManager.isReminderEnabled(context, id),
            ) { on ->
                NotificationReminderManager.createNotificationChannel(context)
                // The switch does not flip locally; it moves only when revision++ rebuilds the row
                // with the stored value.
                NotificationReminderManager.setReminderEnabled(context, id, on)
                revision++
            }
            // The time text is tappable. The first padding lies outside the click area and the
            // second enlarges the touch target.
            Text(
                time,
                Modifier
                    .padding(start = 16.dp, bottom = 8.dp)
                    .clickable {
                        // The picker opens at the stored time in 24-hour mode. Only a confirmed
                        // choice reaches the callback, so cancelling stores nothing and changes no
                        // revision.
                        TimePickerDialog(context, { _, hour, minute ->
                            NotificationReminderManager.setReminderTime(context, id, hour, minute)
                            // This bump is what makes the new time text appear.
                            revision++
                        }, NotificationReminderManager.getReminderHour(context, id), NotificationReminderManager.getReminderMinute(context, id), true).show()
                    }
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                fontSize = 14.sp,
                color = Color(0xFF4F46E5),
            )
        }
    }
}

/** The afternoon todo reminder (MobileTodoGentleReminderRules' switch for the signed-in account). */
@Composable
private fun CoupleSyncToggle() {
    // The afternoon switch is read and written per account through MobileTodoGentleReminderRules.
    val context = LocalContext.current
    // The account id is taken once for this screen and is null when TokenManager has no user; it
    // is passed on as it is.
    val userId = remember { TokenManager(context).getUser()?.id }
    // The stored value is read only on first composition; from then on, the local state mirrors
    // each write.
    var enabled by remember { mutableStateOf(MobileTodoGentleReminderRules.readAfternoonCheckEnabled(context, userId)) }
    // The write happens before the local update, so the switch only shows a value that has already
    // been stored.
    SwitchRow("下午轻提醒", "与待办同步", enabled) { on ->
        MobileTodoGentleReminderRules.writeAfternoonCheckEnabled(context, userId, on)
        enabled = on
    }
}

/**
 * Fixed explanatory text under the afternoon switch; it reads no settings.
 */
@Composable
private fun AboutCoupleSection() {
    Text(
        "下午仍有未排时段的待办时，替码会轻轻提醒一次；待办更新时提醒随之重排。",
        Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
        fontSize = 12.sp,
        color = Color(0xFF8E8E93),
    )
}

/**
 * Closing hint text with no state or actions.
 */
@Composable
private fun InfoHint() {
    Text(
        "提示：若收不到提醒，请在系统设置中允许替码的通知，并关闭对替码的省电限制。",
        Modifier.padding(20.dp),
        fontSize = 12.sp,
        color = Color(0xFF8E8E93),
    )
}
