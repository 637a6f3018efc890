package com.almevio.android.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.EfficiencyLevel
import com.almevio.android.data.model.FocusMode
import com.almevio.android.data.model.FocusTimerState
import com.almevio.android.data.model.PomodoroState
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.data.repository.TodoRepository
import com.almevio.android.service.FocusTimerService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TimerViewModel(
    private val context: Context,
    private val todo: Todo
) : ViewModel() {

    /**
     * Built from the same context the ViewModel keeps, so it lives only as long as this ViewModel.
     */
    private val repository = TodoRepository(context)

    private val _timerState = MutableStateFlow(FocusTimerState())
    val timerState: StateFlow<FocusTimerState> = _timerState.asStateFlow()

    private val _showModeSelector = MutableStateFlow(false)
    val showModeSelector: StateFlow<Boolean> = _showModeSelector.asStateFlow()

    private val _showEndConfirmation = MutableStateFlow(false)
    val showEndConfirmation: StateFlow<Boolean> = _showEndConfirmation.asStateFlow()

    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Holds the one ticking coroutine; every restart cancels the previous job first, so two loops
     * never add seconds at once.
     */
    private var timerJob: Job? = null

    /**
     * FREE counts up on the total elapsed time; POMODORO counts down within the current phase;
     * CUSTOM counts down on the total. The countdowns are floored at zero, so CUSTOM with target
     * 1500 and elapsed 1600 shows "00:00".
     */
    fun getDisplayTime(): String = formatTime(_timerState.value.let {
        when (it.mode) {
            FocusMode.FREE -> it.elapsedTime
            FocusMode.POMODORO -> maxOf(0, it.targetTime - it.currentSessionTime)
            FocusMode.CUSTOM -> maxOf(0, it.targetTime - it.elapsedTime)
        }
    })

    /**
     * Returns a fraction, not a percent: POMODORO at 300 of 1500 seconds gives 0.2. Only CUSTOM is
     * capped at 1, and a zero target gives 0 instead of dividing by zero.
     */
    fun getProgressPercentage(): Float = _timerState.value.let {
        when (it.mode) {
            FocusMode.FREE -> 0f
            FocusMode.POMODORO -> if (it.targetTime > 0) it.currentSessionTime.toFloat() / it.targetTime else 0f
            FocusMode.CUSTOM -> if (it.targetTime > 0) minOf(1f, it.elapsedTime.toFloat() / it.targetTime) else 0f
        }
    }

    private fun calculateEfficiencyRatio(): Double {
        val estimated = todo.estimatedTime
        if (estimated == null || estimated <= 0) return 1.0
        val actualHours = _timerState.value.elapsedTime.toDouble() / 3600.0
        return actualHours / estimated
    }

    fun getEfficiencyLevel(): EfficiencyLevel =
        EfficiencyLevel.fromRatio(calculateEfficiencyRatio())

    fun getEfficiencyDescription(): String {
        val estimated = todo.estimatedTime
        // Without a usable estimate there is no ratio to describe, so fixed text is returned in
        // place of a percentage.
        if (estimated == null || estimated <= 0) return "专注中"
        val percent = (calculateEfficiencyRatio() * 100).toInt()
        return getEfficiencyLevel().description(percent)
    }

    fun setMode(mode: FocusMode) {
        // Mode changes are ignored while running, so targetTime is never swapped under a live
        // countdown.
        if (_timerState.value.isRunning) return
        _timerState.value = when (mode) {
            FocusMode.FREE -> _timerState.value.copy(mode = mode, targetTime = 0)
            FocusMode.POMODORO -> _timerState.value.copy(
                mode = mode,
                targetTime = PomodoroState.WORK.durationSeconds,
                pomodoroState = PomodoroState.WORK
            )
            FocusMode.CUSTOM -> _timerState.value.copy(
                mode = mode,
                targetTime = _timerState.value.customMinutes * 60L
            )
        }
        _showModeSelector.value = false
    }

    fun setCustomMinutes(minutes: Int) {
        if (_timerState.value.isRunning) return
        // Writes targetTime whatever the current mode is. It also keeps customMinutes for later
        // CUSTOM switches: 25 minutes gives 1500 seconds.
        _timerState.value = _timerState.value.copy(
            targetTime = minutes * 60L,
            customMinutes = minutes
        )
    }

    fun openModeSelector() {
        if (_timerState.value.isRunning) return
        _showModeSelector.value = true
    }

    fun closeModeSelector() { _showModeSelector.value = false }

    fun startTimer() {
        if (_timerState.value.isRunning) return
        // Clears any leftover phase-confirm flags so the loop's first tick is not skipped.
        _timerState.value = _timerState.value.copy(
            isRunning = true,
            isPaused = false,
            awaitingPhaseConfirm = false,
            completedPhase = null
        )
        FocusTimerService.start(context, todo.title)
        startTimerLoop()
    }

    fun togglePause() {
        // Only flips the flag; the loop keeps waking every second but adds nothing while isPaused
        // is true.
        _timerState.value = _timerState.value.copy(isPaused = !_timerState.value.isPaused)
    }

    fun showEndConfirmation() { _showEndConfirmation.value = true }

    fun hideEndConfirmation() { _showEndConfirmation.value = false }

    /**
     * 当前阶段时间到：暂停计时、累计番茄状态，等待用户点击「确认」进入下一阶段。
     */
    private fun handlePomodoroComplete() {
        // The state is captured before the transition, so the notification below branches on the
        // phase that just ended, while next already holds the new phase and count.
        val s = _timerState.value
        // Called from inside the loop coroutine itself; the loop returns right after this call,
        // and confirmStartBreak or skipBreakAndStartNextWork must start a new one.
        timerJob?.cancel()
        timerJob = null
        val next = PomodoroTransitionRules.onPhaseComplete(s)
        _timerState.value = next
        val timeStr = formatTime(next.elapsedTime)
        FocusTimerService.updateTime(timeStr, "已到点 · 等待确认")

        when (s.pomodoroState) {
            PomodoroState.WORK -> {
                // next.pomodoroCount is already incremented, so the title shows the number of the
                // pomodoro just finished.
                if (next.pomodoroState == PomodoroState.LONG_BREAK) {
                    FocusTimerService.notifyCompletion(
                        "🎉 第${next.pomodoroCount}个番茄钟完成",
                        "已暂停计时，请选择开始 15 分钟长休息或结束保存"
                    )
                } else {
                    FocusTimerService.notifyCompletion(
                        "✅ 第${next.pomodoroCount}个番茄钟完成",
                        "已暂停计时，请选择开始 5 分钟短休息、下一轮或结束保存"
                    )
                }
            }
            PomodoroState.SHORT_BREAK, PomodoroState.LONG_BREAK ->
                FocusTimerService.notifyCompletion(
                    "💪 休息结束",
                    "已暂停计时，点击确认后再开始下一轮番茄钟"
                )
            else -> {}
        }
    }

    /** 确认进入番茄钟/休息子阶段，并开始计时循环 */
    fun confirmStartBreak() {
        val s = _timerState.value
        // Guarded so that a stray tap outside the confirm state cannot start a second loop or
        // overwrite the phase.
        if (!s.awaitingPhaseConfirm) return
        _timerState.value = PomodoroTransitionRules.confirmStartNextPhase(s)
        // The loop that reached the phase end has returned, so a fresh one is needed for the next
        // phase.
        startTimerLoop()
    }

    /** 跳过休息：直接开始下一轮工作（需处于等待确认状态） */
    fun skipBreakAndStartNextWork() {
        val s = _timerState.value
        if (!s.awaitingPhaseConfirm) return
        _timerState.value = PomodoroTransitionRules.skipToNextWork(s)
        startTimerLoop()
    }

    /** 在阶段确认时结束专注，弹出完成确认（计时仍暂停） */
    fun finishFromPhaseConfirm() {
        // isPaused stays true and isRunning is cleared, so if the dialog is dismissed the timer
        // does not resume counting on its own, but startTimer can resume it.
        _timerState.value = _timerState.value.copy(
            isRunning = false,
            awaitingPhaseConfirm = false,
            completedPhase = null
        )
        _showEndConfirmation.value = true
    }

    private fun startTimerLoop() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            // A loop started while the state is not running ends at once without ticking.
            if (!_timerState.value.isRunning) return@launch
            var notificationUpdateCounter = 0
            // Waits a full second before the first tick, so starting does not immediately count
            // one second.
            delay(1000)
            while (true) {
                // While paused or awaiting confirmation the loop still wakes every second but adds
                // no time.
                if (!_timerState.value.isPaused && !_timerState.value.awaitingPhaseConfirm) {
                    // elapsedTime is the total for the session across all phases, breaks included;
                    // it is what endFocus saves.
                    val newElapsed = _timerState.value.elapsedTime + 1
                    _timerState.value = _timerState.value.copy(elapsedTime = newElapsed)

                    if (_timerState.value.mode == FocusMode.POMODORO) {
                        val newSession = _timerState.value.currentSessionTime + 1
                        _timerState.value = _timerState.value.copy(currentSessionTime = newSession)
                        // Uses >= so the phase ends on the tick where the session reaches the
                        // target.
                        if (newSession >= _timerState.value.targetTime) {
                            handlePomodoroComplete()
                            return@launch
                        }
                    } else if (_timerState.value.mode == FocusMode.CUSTOM) {
                        // Compares the total elapsed time, since CUSTOM has a single phase.
                        if (newElapsed >= _timerState.value.targetTime) {
                            completeTimer()
                            return@launch
                        }
                    }

                    // Sends the notification update on every tenth counted second, not every
                    // second; paused seconds are not counted.
                    notificationUpdateCounter++
                    if (notificationUpdateCounter >= 10) {
                        notificationUpdateCounter = 0
                        val timeStr = formatTime(_timerState.value.elapsedTime)
                        val stateName = if (_timerState.value.mode == FocusMode.POMODORO)
                            _timerState.value.pomodoroState.displayName else null
                        FocusTimerService.updateTime(timeStr, stateName)
                    }
                }
                // Stops once another path has set isRunning false, such as endFocus or
                // completeTimer.
                if (!_timerState.value.isRunning) return@launch
                delay(1000)
            }
        }
    }

    private fun completeTimer() {
        timerJob?.cancel()
        // Only stops counting; saving waits until the user answers the end confirmation, which
        // leads to endFocus.
        _timerState.value = _timerState.value.copy(isRunning = false)
        _showEndConfirmation.value = true
        FocusTimerService.notifyCompletion("⏰ 倒计时结束", "「${todo.title}」专注时间到！")
    }

    /**
     * 结束专注，保存时间到后端
     * @param markComplete true=标记完成，false=继续未完成
     */
    fun endFocus(markComplete: Boolean, onSuccess: (Todo) -> Unit = {}) {
        // The loop is cancelled before the state is read, so elapsedTime cannot change during the
        // save below.
        timerJob?.cancel()
        _timerState.value = _timerState.value.copy(isRunning = false)
        FocusTimerService.stop(context)
        // A session with no counted seconds returns here after stopping, so nothing is sent to the
        // repository.
        if (_timerState.value.elapsedTime == 0L) return

        _isSaving.value = true
        viewModelScope.launch {
            try {
                val focusHours = _timerState.value.elapsedTime.toDouble() / 3600.0
                val existingActual = todo.actualTime ?: 0.0
                val newActualTime = existingActual + focusHours

                // The rating uses only this session's hours, not the cumulative total. Below 1.0
                // is high, below 1.2 is normal, otherwise low; with no estimate the ratio 1.0
                // falls into normal.
                val ratio = calculateEfficiencyRatio()
                val (label, level) = when {
                    ratio < 1.0 -> Pair("高效", "high")
                    ratio < 1.2 -> Pair("正常", "normal")
                    else -> Pair("低效", "low")
                }

                val request = UpdateTodoRequest(
                    title = todo.title,
                    tag = todo.effectiveTag,
                    estimatedTime = todo.estimatedTime,
                    actualTime = newActualTime,
                    status = if (markComplete) TodoStatus.COMPLETED.value else todo.status?.value,
                    progress = if (markComplete) 100 else todo.progress,
                    priority = todo.priority,
                    isImportant = todo.isImportant,
                    categoryId = todo.categoryId,
                    description = todo.description,
                    noteColor = todo.noteColor,
                    scheduledTime = todo.scheduledTime,
                    plannedStartTime = todo.plannedStartTime,
                    plannedEndTime = todo.plannedEndTime,
                    completedAt = if (markComplete) {
                        // Local time with no zone offset, formatted with ASCII digits.
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                            .format(Date())
                    } else null,
                    efficiencyText = label,
                    efficiencyClass = level,
                    taskDate = todo.taskDate
                )

                val id = todo.id ?: throw Exception("待办ID无效")
                repository.updateTodo(id, request).fold(
                    onSuccess = { updated ->
                        _isSaving.value = false
                        onSuccess(updated)
                    },
                    onFailure = { e ->
                        _errorMessage.value = "保存失败: ${e.message}"
                        _isSaving.value = false
                    }
                )
            } catch (e: Exception) {
                // Also catches exceptions thrown while building the request, so isSaving is always
                // cleared on failure.
                _errorMessage.value = "保存失败: ${e.message}"
                _isSaving.value = false
            }
        }
    }

    /**
     * Hours are shown only when nonzero: 3725 seconds gives h=1, m=125/60=2, s=5, so "01:02:05".
     * 65 seconds gives "01:05".
     */
    fun formatTime(seconds: Long): String {
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        return if (h > 0) "%02d:%02d:%02d".format(h, m, s)
        else "%02d:%02d".format(m, s)
    }

    fun getModeDescription(mode: FocusMode): String = when (mode) {
        FocusMode.FREE -> "自由计时，不限时长"
        FocusMode.POMODORO -> "25分钟工作 + 5分钟休息"
        FocusMode.CUSTOM -> "自定义专注时长"
    }

    fun clearError() { _errorMessage.value = null }

    override fun onCleared() {
        super.onCleared()
        // Cancels the loop and stops the service when the ViewModel is cleared, so no ticking or
        // notification outlives the screen.
        timerJob?.cancel()
        FocusTimerService.stop(context)
    }

    companion object {
        /**
         * 番茄钟阶段跃迁规则（纯函数）。
         * 工作结束 → 短/长休息待确认；休息结束 → 工作待确认。
         */
        object PomodoroTransitionRules {

            /**
             * Leaves isRunning true but sets isPaused and awaitingPhaseConfirm.
             * completedPhase records the phase that ended.
             */
            fun onPhaseComplete(state: FocusTimerState): FocusTimerState {
                // 当前阶段时间到：暂停计时、清零当前相位时间，并等待用户确认进入下一阶段
                var next = state.copy(
                    isPaused = true,
                    currentSessionTime = 0L,
                    awaitingPhaseConfirm = true,
                    completedPhase = state.pomodoroState
                )
                when (state.pomodoroState) {
                    PomodoroState.WORK -> {
                        val newCount = state.pomodoroCount + 1
                        // Every fourth completed work phase leads to a long break: a count of 3
                        // becomes 4, and 4 % 4 == 0 picks LONG_BREAK.
                        val nextState = if (newCount % 4 == 0)
                            PomodoroState.LONG_BREAK else PomodoroState.SHORT_BREAK
                        next = next.copy(
                            targetTime = nextState.durationSeconds,
                            pomodoroState = nextState,
                            pomodoroCount = newCount
                        )
                    }
                    // The count rises only after work phases, so breaks do not advance the
                    // long-break cycle.
                    PomodoroState.SHORT_BREAK, PomodoroState.LONG_BREAK -> {
                        next = next.copy(
                            targetTime = PomodoroState.WORK.durationSeconds,
                            pomodoroState = PomodoroState.WORK
                        )
                    }
                }
                return next
            }

            /**
             * Keeps the targetTime and pomodoroState already chosen by onPhaseComplete and only
             * resumes counting from zero.
             */
            fun confirmStartNextPhase(state: FocusTimerState): FocusTimerState {
                return state.copy(
                    isRunning = true,
                    isPaused = false,
                    currentSessionTime = 0L,
                    awaitingPhaseConfirm = false,
                    completedPhase = null
                )
            }

            /**
             * Forces the WORK phase and its duration whatever onPhaseComplete picked, leaving
             * pomodoroCount unchanged.
             */
            fun skipToNextWork(state: FocusTimerState): FocusTimerState {
                return state.copy(
                    isRunning = true,
                    isPaused = false,
                    targetTime = PomodoroState.WORK.durationSeconds,
                    pomodoroState = PomodoroState.WORK,
                    currentSessionTime = 0L,
                    awaitingPhaseConfirm = false,
                    completedPhase = null
                )
            }
        }
    }
}
