/*
 * The focus timer over a todo: free, pomodoro or custom-length sessions, the skin and sound
 * pickers, the pomodoro phase confirmation, the custom time-up prompt, abandon and end-and-save
 * (startFocus / endFocus), driving FocusTimerService. Three call shapes are served: the todo list
 * (todo, onDismiss, onComplete), the standalone focus route and the task detail.
 */
package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.almevio.android.R
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.data.repository.TodoRepository
import com.almevio.android.service.FocusTimerService
import com.almevio.android.ui.workspace.MobileFocusSaveEngine
import com.almevio.android.ui.workspace.MobileSoundFeedback
import com.almevio.android.utils.TokenManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The focus skins; the VIP ones are offered to members only (SkinSelectionHandler). */
val focusSkins = listOf(
    FocusSkinData("default", "经典", false, R.drawable.focus_skin_default, Color(0x66000000), Color(0xFF7C4DFF), Color(0xFFB39DDB)),
    FocusSkinData("forest", "森林", false, R.drawable.focus_skin_forest, Color(0x55000000), Color(0xFF43A047), Color(0xFFA5D6A7)),
    FocusSkinData("starry", "星空", true, R.drawable.focus_skin_starry, Color(0x44000000), Color(0xFFFFC107), Color(0xFFFFE082)),
)

@Composable
fun FocusTimerScreen(todo: Todo, onDismiss: () -> Unit, onComplete: () -> Unit) {
    FocusTimerScreen(task = todo, onBack = onDismiss, onClose = onComplete, day = null, initialSessionTitle = todo.title)
}

@Composable
fun FocusTimerScreen(
    task: Todo,
    onBack: () -> Unit,
    onSaved: () -> Unit,
    taskDate: String,
    title: String,
    initialProjectId: Int?,
) {
    FocusTimerScreen(task = task, onBack = onBack, onClose = onSaved, day = taskDate, initialSessionTitle = title)
}

/**
 * Keeps the whole session as remembered state. The buttons, actions and dialogs receive these
 * state holders directly and mutate them, so all of them share one clock, one phase and one
 * pending record.
 */
@Composable
fun FocusTimerScreen(
    task: Todo,
    onBack: () -> Unit,
    onClose: () -> Unit,
    day: String?,
    initialSessionTitle: String,
    onRequestChangeTask: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The repositories, save engine and owner token are created once and kept while the screen
    // stays composed.
    val recordRepository = remember { RecordRepository(context) }
    val todoRepository = remember { TodoRepository(context) }
    val saveEngine = remember { MobileFocusSaveEngine() }
    // The login token at the time the screen opens. It is passed to every save attempt as the
    // session's owner.
    val owner = remember { TokenManager(context).getToken().orEmpty() }
    // Membership is read once when the screen opens and is handed to the skin picker.
    val isVip = remember { TokenManager(context).getUser()?.getActualVIPStatus() == true }
    val sessionDay = day ?: task.taskDate ?: SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    val recordTitle = initialSessionTitle.ifBlank { task.title }

    // Every screen starts in free mode with 25 custom minutes until the user picks otherwise.
    val mode = remember { mutableStateOf(LocalFocusMode.FREE) }
    val customMinutes = remember { mutableIntStateOf(25) }
    val isRunning = remember { mutableStateOf(false) }
    val isPaused = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    // The record built by the last end attempt. While it is non-null, the next end attempt sends
    // this same record instead of building a new one.
    val pendingRecord = remember { mutableStateOf<TimeRecord?>(null) }
    // Seconds since the (pause-adjusted) start, recomputed on each tick.
    val elapsedSeconds = remember { mutableIntStateOf(0) }
    val completedSeconds = remember { mutableIntStateOf(0) }
    // The elapsed second at a pause or a phase end. Resuming rebuilds the start timestamp from it.
    val frozenElapsedSeconds = remember { mutableIntStateOf(0) }
    // The wall-clock start, moved forward on resume to cover paused time; 0 means no session has
    // started.
    val startTimestamp = remember { mutableLongStateOf(0L) }
    // The ISO start time written into the record.
    val actualStartTime = remember { mutableStateOf("") }
    val pomodoroPhase = remember { mutableStateOf(PomodoroPhase.WORK) }
    val pomodoroCount = remember { mutableIntStateOf(0) }
    // The elapsed second at which the current pomodoro phase began; the phase length is measured
    // from here.
    val pomodoroPhaseStartSec = remember { mutableIntStateOf(0) }
    val extraSeconds = remember { mutableIntStateOf(0) }
    // Set when a pomodoro phase has run out and the frozen timer waits for the user's choice.
    val awaitingPhaseConfirm = remember { mutableStateOf(false) }
    // Set once the custom target is reached. It keeps the notification and the prompt from firing
    // again on later ticks until it is cleared.
    val timeUp = remember { mutableStateOf(false) }
    val abandoning = remember { mutableStateOf(false) }
    val saveError = remember { mutableStateOf<String?>(null) }
    val showCompletionDialog = remember { mutableStateOf(false) }
    val selectedSkinId = remember { mutableStateOf("default") }
    val showVipDialog = remember { mutableStateOf(false) }
    val showSkins = remember { mutableStateOf(false) }
    val showSounds = remember { mutableStateOf(false) }
    // Recomputed on each recomposition. It stays true after a pause, so the back arrow then asks
    // to abandon instead of leaving.
    val started = startTimestamp.longValue > 0L
    // An unknown skin id falls back to the first skin.
    val skin = focusSkins.firstOrNull { it.id == selectedSkinId.value } ?: focusSkins.first()

    // One tick a second while running: the elapsed time, the pomodoro phase end, the custom
    // time-up and, every tenth second, the service's notification.
    LaunchedEffect(isRunning.value) {
        // The effect is keyed on isRunning. Setting it false ends this loop at its next check, and
        // setting it true starts a fresh loop.
        while (isRunning.value) {
            // Elapsed time comes from the wall clock minus startTimestamp, not from counting
            // ticks, so late delays do not make the clock drift. A start moved to 300 000 ms ago
            // reads 300.
            val elapsed = ((System.currentTimeMillis() - startTimestamp.longValue) / 1000L).toInt()
            elapsedSeconds.intValue = elapsed
            // The phase length is measured from the phase start. With a phase begun at second 1500
            // and a length of 300, the phase ends once elapsed reaches 1800.
            if (mode.value == LocalFocusMode.POMODORO &&
                elapsed - pomodoroPhaseStartSec.intValue >= pomodoroPhase.value.durationSec
            ) {
                onPomodoroPhaseEnd(pomodoroPhase, pomodoroCount, frozenElapsedSeconds, elapsed, awaitingPhaseConfirm, isRunning)
                // onPomodoroPhaseEnd has already set isRunning false. break skips the rest of this
                // tick, including the delay.
                break
            }
            // The custom target in seconds: 25 minutes ends at 1500. The clock keeps counting past
            // it while the prompt is shown.
            if (mode.value == LocalFocusMode.CUSTOM && !timeUp.value && elapsed >= customMinutes.intValue * 60) {
                timeUp.value = true
                FocusTimerService.notifyCompletion("⏰ 倒计时结束", "「$recordTitle」专注时间到！")
            }
            // The service's notification text is refreshed only on seconds divisible by ten. In
            // pomodoro mode it carries the phase label; otherwise it carries null.
            if (elapsed % 10 == 0) {
                FocusTimerService.updateTime(formatFocusTime(elapsed), if (mode.value == LocalFocusMode.POMODORO) pomodoroPhase.value.label else null)
            }
            delay(1000)
        }
    }

    // A full-screen dialog with an empty dismiss handler and back-press dismissal off, so the
    // screen is left only through its own buttons.
    Dialog(onDismissRequest = {}, properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnBackPress = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // The skin image is cropped to fill the screen. The column below lays the skin's
            // overlay colour over it.
            Image(painterResource(skin.drawableResId), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            Column(
                Modifier.fillMaxSize().background(skin.overlayColor).padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    // Once a session has started, the back arrow opens the abandon confirmation
                    // instead of calling onBack.
                    IconButton(onClick = { if (started) abandoning.value = true else onBack() }) {
                        Icon(Icons.Default.ArrowBack, "返回", tint = Color.White)
                    }
                    Text(recordTitle, color = Color.White, fontSize = 17.sp, modifier = Modifier.weight(1f))
                    // Changing the task is offered only before the session starts, and only when
                    // the caller supplied a handler.
                    if (onRequestChangeTask != null && !started) {
                        IconButton(onClick = onRequestChangeTask) { Icon(Icons.Default.SwapHoriz, "更换任务", tint = Color.White) }
                    }
                    IconButton(onClick = { showSkins.value = !showSkins.value }) { Icon(Icons.Default.Palette, "皮肤", tint = Color.White) }
                    IconButton(onClick = { showSounds.value = true }) { Icon(Icons.Default.MusicNote, "声音", tint = Color.White) }
                }
                if (showSkins.value) {
                    // The handler is rebuilt only when membership changes. It receives the
                    // selected-skin and VIP-dialog states.
                    val onPick = remember(isVip) { SkinSelectionHandler(isVip, selectedSkinId, showVipDialog) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        focusSkins.forEach { s ->
                            FilterChip(
                                selected = s.id == selectedSkinId.value,
                                onClick = { onPick(s) },
                                label = { Text(if (s.isVip) "${s.label} VIP" else s.label) }
                            )
                        }
                    }
                }
                if (mode.value == LocalFocusMode.POMODORO && started) {
                    // FocusPhaseLabel(...) returns a composable, which is invoked right away
                    // inside the surface.
                    Surface(color = Color.White.copy(alpha = 0.15f)) { FocusPhaseLabel(skin, pomodoroPhase)() }
                }
                Text(formatFocusTime(elapsedSeconds.intValue), color = Color.White, fontSize = 64.sp, fontWeight = FontWeight.Light)
                if (mode.value == LocalFocusMode.CUSTOM) {
                    Text("目标 ${customMinutes.intValue} 分钟", color = skin.dotColor)
                }
                // Before the start: the mode chips, the optional minute field and the start
                // button. After the start: pause or resume, +5 minutes, end and save, and abandon.
                if (!started) {
                    // Four chip entries, matching items(4) below. They are remembered once and
                    // read mode and customMinutes through the state holders.
                    val chips = remember { FocusModeChipItem(listOf(0, 25, 45, 60), mode, customMinutes) }
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        item {
                            FilterChip(
                                selected = mode.value == LocalFocusMode.POMODORO,
                                onClick = { mode.value = LocalFocusMode.POMODORO },
                                label = { Text(LocalFocusMode.POMODORO.shortLabel) }
                            )
                        }
                        // Each index renders one of the four remembered chip entries.
                        items(4) { index -> with(chips) { invoke(index) } }
                    }
                    if (mode.value == LocalFocusMode.CUSTOM) {
                        // The setter receives only values that already passed the positive-integer
                        // check below.
                        val setMinutes = remember { CustomMinutesSetter(customMinutes) }
                        OutlinedTextField(
                            value = customMinutes.intValue.toString(),
                            onValueChange = { text -> text.toIntOrNull()?.takeIf { it > 0 }?.let(setMinutes) },
                            label = { Text("自定义分钟") },
                            singleLine = true
                        )
                    }
                    // FocusToggleAction receives both the start-time state and the full set of
                    // save inputs, including the pending record.
                    Button(onClick = FocusToggleAction(
                        pendingRecord, context, scope, isSaving, isRunning, elapsedSeconds, completedSeconds,
                        startTimestamp, recordTitle, task, saveEngine, owner, actualStartTime, recordRepository,
                        todoRepository, sessionDay, saveError, showCompletionDialog, pomodoroPhaseStartSec,
                        pomodoroPhase, pomodoroCount, extraSeconds,
                    )) { with(FocusButtonLabel(pendingRecord)) { invoke() } }
                } else {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Disabled while a phase confirmation is pending, so pause or resume
                        // cannot restart a timer frozen at a phase end.
                        OutlinedButton(onClick = {
                            if (isPaused.value) {
                                // Resume moves the start back by the frozen seconds, so the count
                                // continues where it stopped. With 300 frozen seconds, the start
                                // becomes 300 000 ms before now and the next tick shows 05:00.
                                startTimestamp.longValue = System.currentTimeMillis() - frozenElapsedSeconds.intValue * 1000L
                                isPaused.value = false
                                isRunning.value = true
                            } else {
                                // Pause keeps the last shown value and clears isRunning, which
                                // ends the tick loop.
                                frozenElapsedSeconds.intValue = elapsedSeconds.intValue
                                isPaused.value = true
                                isRunning.value = false
                            }
                        }, enabled = !awaitingPhaseConfirm.value) { Text(if (isPaused.value) "继续" else "暂停", color = Color.White) }
                        if (mode.value == LocalFocusMode.CUSTOM) {
                            // The +5 minutes button is shown only in custom mode.
                            OutlinedButton(onClick = CustomMinutesExtend(timeUp, customMinutes, elapsedSeconds)) { Text("+5 分钟", color = Color.White) }
                        }
                    }
                    // Disabled while a save runs; endFocus also returns early in that case.
                    Button(onClick = EndFocusAction(
                        awaitingPhaseConfirm, context, scope, isSaving, isRunning, pendingRecord, elapsedSeconds,
                        completedSeconds, startTimestamp, recordTitle, task, saveEngine, owner, actualStartTime,
                        recordRepository, todoRepository, sessionDay, saveError, showCompletionDialog,
                    ), enabled = !isSaving.value) { with(StopFocusIcon(isSaving)) { invoke() }; Text(" 结束并保存") }
                    // Abandon only opens the confirmation dialog.
                    TextButton(onClick = { abandoning.value = true }) { Text("放弃本次专注", color = Color.White) }
                }
                // The message from the last failed save. endFocus and startFocus clear it when a
                // new attempt or session begins.
                saveError.value?.let { Text(it, color = Color(0xFFFF8A80)) }
            }
        }
    }

    // Shown whenever a pomodoro phase has run out.
    if (awaitingPhaseConfirm.value) {
        // onPomodoroPhaseEnd has already switched to the next phase. A break phase here therefore
        // means a work phase just finished, and WORK means a break did.
        val finishedWork = pomodoroPhase.value != PomodoroPhase.WORK
        // The empty dismiss handler forces a choice through the buttons.
        AlertDialog(
            onDismissRequest = {},
            title = { FocusTimerPomodoroLabel(finishedWork, pomodoroCount)() },
            text = { FocusTimerPhaseHint(finishedWork, pomodoroPhase)() },
            confirmButton = {
                FocusTimerActionButtons(
                    finishedWork, startTimestamp, frozenElapsedSeconds, pomodoroPhaseStartSec, awaitingPhaseConfirm,
                    isRunning, pomodoroPhase, context, scope, isSaving, pendingRecord, elapsedSeconds,
                    completedSeconds, recordTitle, task, saveEngine, owner, actualStartTime, recordRepository,
                    todoRepository, sessionDay, saveError, showCompletionDialog,
                )()
            }
        )
    }
    // The custom time-up prompt cannot be dismissed from outside. It offers end and save, or
    // extend.
    if (timeUp.value) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text("时间到") },
            text = { Text("「$recordTitle」设定的 ${customMinutes.intValue} 分钟已到") },
            confirmButton = {
                EndFocusButton(
                    timeUp, context, scope, isSaving, isRunning, pendingRecord, elapsedSeconds, completedSeconds,
                    startTimestamp, recordTitle, task, saveEngine, owner, actualStartTime, recordRepository,
                    todoRepository, sessionDay, saveError, showCompletionDialog,
                )
            },
            dismissButton = { ExtendTimeButton(timeUp, customMinutes, elapsedSeconds)() }
        )
    }
    // The abandon confirmation receives onBack and isRunning along with its own flag.
    if (abandoning.value) {
        AlertDialog(
            onDismissRequest = AbandonDismissAction(abandoning),
            title = { Text("放弃本次专注？") },
            text = { Text("放弃后本次计时不会保存") },
            confirmButton = { ConfirmAbandonButton(context, onBack, isRunning, abandoning)() },
            dismissButton = { AbandoningDismissButton(abandoning)() }
        )
    }
    if (showCompletionDialog.value) {
        // The close action is rebuilt only when onClose changes. The same action serves both
        // dismissal and the confirm button.
        val done = remember(onClose) { CompletionDismissAction(onClose, showCompletionDialog) }
        // Reports completedSeconds, which was fixed when the record was built, not the live clock.
        AlertDialog(
            onDismissRequest = done,
            title = { Text("专注完成") },
            text = { Text("本次专注 ${formatFocusTime(completedSeconds.intValue)}，已保存为时间记录") },
            confirmButton = { TextButton(onClick = done) { Text("好的") } }
        )
    }
    // The membership prompt, opened through showVipDialog, which the skin handler receives.
    if (showVipDialog.value) {
        AlertDialog(
            onDismissRequest = CloseVipDialogAction(showVipDialog),
            title = { Text("会员专享皮肤") },
            text = { Text("开通会员即可使用全部专注皮肤") },
            confirmButton = { SubscribeButton(context, showVipDialog)() },
            dismissButton = { CloseVipDialogButton(showVipDialog)() }
        )
    }
    if (showSounds.value) {
        // Sound settings are shown in a full-width dialog that closes on dismissal.
        Dialog(onDismissRequest = ShowSoundsDismiss(showSounds), properties = DialogProperties(usePlatformDefaultWidth = false)) {
            SoundSettingsContent(showSounds)()
        }
    }
}

/** mm:ss below an hour, h:mm:ss from there. */
internal fun formatFocusTime(seconds: Int): String {
    // Worked examples: 125 gives h 0, m 2, s 5, formatted as "02:05"; 3725 gives h 1, m 2, s 5,
    // formatted as "1:02:05". Minutes stay below 60 because hours are taken out first.
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
}

/**
 * A pomodoro phase has run out: the timer freezes and waits for confirmation. After a work phase
 * the count rises and the next phase is a break, long after every fourth pomodoro; after a break
 * the next phase is work.
 */
internal fun onPomodoroPhaseEnd(
    pomodoroPhase: MutableState<PomodoroPhase>,
    pomodoroCount: MutableIntState,
    frozenElapsedSeconds: MutableIntState,
    elapsed: Int,
    awaitingPhaseConfirm: MutableState<Boolean>,
    isRunning: MutableState<Boolean>,
) {
    // Records the elapsed second at which the phase ran out, for the resume path to restart from.
    frozenElapsedSeconds.intValue = elapsed
    isRunning.value = false
    awaitingPhaseConfirm.value = true
    if (pomodoroPhase.value == PomodoroPhase.WORK) {
        pomodoroCount.intValue += 1
        // Every fourth completed pomodoro earns a long break: counts 4, 8 and 12 give a long
        // break, and any other count gives a short one.
        val long = pomodoroCount.intValue % 4 == 0
        pomodoroPhase.value = if (long) PomodoroPhase.LONG_BREAK else PomodoroPhase.SHORT_BREAK
        FocusTimerService.notifyCompletion(
            "${if (long) "🎉" else "✅"} 第${pomodoroCount.intValue}个番茄钟完成",
            if (long) "已暂停计时，请选择开始 15 分钟长休息或结束保存" else "已暂停计时，请选择开始 5 分钟短休息、下一轮或结束保存"
        )
    } else {
        // After either kind of break the next phase is work, and the count is unchanged.
        pomodoroPhase.value = PomodoroPhase.WORK
        FocusTimerService.notifyCompletion("💪 休息结束", "已暂停计时，点击确认后再开始下一轮番茄钟")
    }
}

/** Starts a session: the clock from now, the first work phase, the foreground service. */
internal fun startFocus(
    actualStartTime: MutableState<String>,
    startTimestamp: MutableLongState,
    elapsedSeconds: MutableIntState,
    pomodoroPhaseStartSec: MutableIntState,
    pomodoroPhase: MutableState<PomodoroPhase>,
    pomodoroCount: MutableIntState,
    extraSeconds: MutableIntState,
    context: Context,
    recordTitle: String,
    todo: Todo?,
    saveError: MutableState<String?>,
    isRunning: MutableState<Boolean>,
) {
    // A single timestamp feeds both the ISO start and the clock, so the two agree.
    val now = System.currentTimeMillis()
    actualStartTime.value = isoTime(now)
    startTimestamp.longValue = now
    // Resets every counter and the phase, so a new session does not inherit the previous one's
    // values.
    elapsedSeconds.intValue = 0
    pomodoroPhaseStartSec.intValue = 0
    pomodoroPhase.value = PomodoroPhase.WORK
    pomodoroCount.intValue = 0
    extraSeconds.intValue = 0
    // Clears the error left by an earlier failed save.
    saveError.value = null
    // Setting isRunning true launches the tick loop.
    isRunning.value = true
    FocusTimerService.start(context, recordTitle.ifBlank { todo?.title.orEmpty() })
}

/**
 * Local time with its UTC offset, as in "T14:05:00+08:00" after the date.
 */
private fun isoTime(ms: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date(ms))

/**
 * Ends the session and saves it: a time record for the todo (posted once through the save engine,
 * later attempts only check for it), then the todo's actual time and efficiency; on success the
 * service stops, the focus sound plays and the completion dialog opens. A failed save keeps the
 * record pending so the main button retries it.
 */
internal fun endFocus(
    context: Context,
    scope: CoroutineScope,
    isSaving: MutableState<Boolean>,
    isRunning: MutableState<Boolean>,
    pendingRecord: MutableState<TimeRecord?>,
    elapsedSeconds: MutableIntState,
    completedSeconds: MutableIntState,
    startTimestamp: MutableLongState,
    recordTitle: String,
    todo: Todo?,
    saveEngine: MobileFocusSaveEngine,
    owner: String,
    actualStartTime: MutableState<String>,
    recordRepository: RecordRepository,
    todoRepository: TodoRepository,
    sessionDay: String,
    saveError: MutableState<String?>,
    showCompletionDialog: MutableState<Boolean>,
) {
    // A second end request while a save is in flight is ignored.
    if (isSaving.value) return
    // Captured before clearing the flag, because elapsed is recomputed only for a timer that was
    // still running. A paused or phase-frozen timer keeps its last shown value.
    val wasRunning = isRunning.value
    isRunning.value = false
    // A pending record from a failed attempt is reused as is, so a retry sends the same start, end
    // and duration.
    val record = pendingRecord.value ?: run {
        val now = System.currentTimeMillis()
        if (wasRunning && startTimestamp.longValue > 0L) elapsedSeconds.intValue = ((now - startTimestamp.longValue) / 1000L).toInt()
        // Fixes the duration for this record. A start 5400 s ago gives 5400 completed seconds.
        completedSeconds.intValue = elapsedSeconds.intValue
        TimeRecord(
            date = sessionDay,
            content = recordTitle,
            tags = todo?.recordingTags.orEmpty(),
            startTime = actualStartTime.value,
            endTime = isoTime(now),
            todoId = todo?.id,
        )
    }
    // Stored before the save is launched, so after a failure the record is still pending for the
    // next attempt.
    pendingRecord.value = record
    isSaving.value = true
    saveError.value = null
    // Runs in the screen's composition scope.
    scope.launch {
        runCatching {
            saveEngine.save(
                token = owner,
                currentOwner = endFocusTokenProvider(context),
                post = { createEndFocusRecord(recordRepository, record) },
                verify = { containsEndFocusRecord(context, record) },
                patch = {
                    if (todo != null) {
                        // For example, 5400 s gives 1.5 h.
                        val hours = completedSeconds.intValue / 3600.0
                        // Below 1.0 of the estimate is high, below 1.2 normal, else low; no
                        // estimate counts as 1.0.
                        val ratio = todo.estimatedTime?.takeIf { it > 0 }?.let { hours / it } ?: 1.0
                        // With a 2 h estimate: 1.5 h gives a ratio of 0.75 (high), 2.2 h gives 1.1
                        // (normal), and 2.5 h gives 1.25 (low).
                        val (effText, effClass) = when {
                            ratio < 1.0 -> "高效" to "high"
                            ratio < 1.2 -> "正常" to "normal"
                            else -> "低效" to "low"
                        }
                        updateEndFocusTodo(todo.id, todoRepository, todo, sessionDay, effText, effClass, (todo.actualTime ?: 0.0) + hours)
                    }
                },
            )
        }.onSuccess {
            // Clearing the pending record lets the next session build a fresh one.
            pendingRecord.value = null
            FocusTimerService.stop(context)
            MobileSoundFeedback.focusEnded(context)
            showCompletionDialog.value = true
        }.onFailure {
            // A failure leaves the pending record in place and the service running. The message is
            // shown in red under the buttons.
            saveError.value = it.message ?: "保存失败"
        }
        // Reset after either outcome, which re-enables the end button.
        isSaving.value = false
    }
}

/**
 * Exposes ResumeTimerAction as a plain () -> Unit built from the pause and phase state.
 */
internal fun resumeTimerAction(
    frozenElapsedSeconds: MutableIntState,
    startTimestamp: MutableLongState,
    pomodoroPhaseStartSec: MutableIntState,
    awaitingPhaseConfirm: MutableState<Boolean>,
    isRunning: MutableState<Boolean>,
): () -> Unit = ResumeTimerAction(frozenElapsedSeconds, startTimestamp, pomodoroPhaseStartSec, awaitingPhaseConfirm, isRunning)

/**
 * Wraps StartWorkAction as a plain callback over the phase, clock and confirmation state.
 */
internal fun skipPhaseAction(
    pomodoroPhase: MutableState<PomodoroPhase>,
    frozenElapsedSeconds: MutableIntState,
    startTimestamp: MutableLongState,
    pomodoroPhaseStartSec: MutableIntState,
    awaitingPhaseConfirm: MutableState<Boolean>,
    isRunning: MutableState<Boolean>,
): () -> Unit = StartWorkAction(pomodoroPhase, frozenElapsedSeconds, startTimestamp, pomodoroPhaseStartSec, awaitingPhaseConfirm, isRunning)

/**
 * Takes the same six state holders as skipPhaseAction but wraps them in StartWorkAlternateAction.
 */
internal fun nextFocusAction(
    pomodoroPhase: MutableState<PomodoroPhase>,
    frozenElapsedSeconds: MutableIntState,
    startTimestamp: MutableLongState,
    pomodoroPhaseStartSec: MutableIntState,
    awaitingPhaseConfirm: MutableState<Boolean>,
    isRunning: MutableState<Boolean>,
): () -> Unit = StartWorkAlternateAction(pomodoroPhase, frozenElapsedSeconds, startTimestamp, pomodoroPhaseStartSec, awaitingPhaseConfirm, isRunning)

/**
 * Builds the same EndFocusAction that the main end button builds, with awaitingPhaseConfirm first.
 */
internal fun finishAndSaveAction(
    awaitingPhaseConfirm: MutableState<Boolean>,
    context: Context,
    scope: CoroutineScope,
    isSaving: MutableState<Boolean>,
    isRunning: MutableState<Boolean>,
    pendingRecord: MutableState<TimeRecord?>,
    elapsedSeconds: MutableIntState,
    completedSeconds: MutableIntState,
    startTimestamp: MutableLongState,
    recordTitle: String,
    todo: Todo?,
    saveEngine: MobileFocusSaveEngine,
    owner: String,
    actualStartTime: MutableState<String>,
    recordRepository: RecordRepository,
    todoRepository: TodoRepository,
    sessionDay: String,
    saveError: MutableState<String?>,
    showCompletionDialog: MutableState<Boolean>,
): () -> Unit = EndFocusAction(
    awaitingPhaseConfirm, context, scope, isSaving, isRunning, pendingRecord, elapsedSeconds, completedSeconds,
    startTimestamp, recordTitle, todo, saveEngine, owner, actualStartTime, recordRepository, todoRepository,
    sessionDay, saveError, showCompletionDialog,
)

@Composable
internal fun RowScope.PrimaryButtonLabel(pomodoroPhase: MutableState<PomodoroPhase>) {
    // Delegates to BreakButtonLabel over the current phase.
    with(BreakButtonLabel(pomodoroPhase)) { invoke() }
}

/**
 * Fixed texts for the skip, next-round and finish buttons.
 */
@Composable
internal fun SkipPhaseButtonLabel() {
    Text("跳过休息，继续专注")
}

@Composable
internal fun NextFocusButtonLabel() {
    Text("开始下一轮专注")
}

@Composable
internal fun FinishAndSaveButtonLabel() {
    Text("结束并保存")
}
