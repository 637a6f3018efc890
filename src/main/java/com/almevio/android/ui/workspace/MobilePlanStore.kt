/*
 * Keeps the screen state for planning time ranges on one day and changes it through small action
 * methods. Each method reads the current MobilePlanState, checks guards such as ready, saving,
 * draft and editing, and writes a copied state back. load and save run on the store's scope. load
 * fetches a snapshot from the engine, applies the one-shot preferred task or block, then adds
 * actual time records as extra blocks. save sends the queued ranges and reloads to confirm them. A
 * generation counter, together with the captured account and day, lets late coroutine results be
 * dropped.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.me.MobileOverview
import java.util.Calendar
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * preferredId and preferredBlock are one-shot hints that only the first successful load consumes.
 * The default records supplier adds no actual blocks. The default scope uses a SupervisorJob, so
 * one failed launch does not cancel the others.
 */
class MobilePlanStore(
    day: String,
    private val engine: MobilePlanEngine,
    private val owner: () -> String?,
    private val records: suspend (String, String) -> List<TimeRecord> = { _, _ -> emptyList() },
    private var preferredId: Int? = null,
    private var preferredBlock: String? = null,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
) {
    // Starts from the given day only; tasks, blocks and ready arrive when load completes.
    private val _state = MutableStateFlow(MobilePlanState(day = day))
    val state: StateFlow<MobilePlanState> = _state.asStateFlow()
    // close, changeDay and every load increment this. save only captures it, so any of those calls
    // makes an in-flight save's result stale.
    private var generation = 0
    private var job: Job? = null
    // Remembers which account the current state belongs to, so load can detect a switch by
    // comparing it with owner().
    private var account = owner()

    // A result still applies only if account, generation and day are unchanged since it was requested.
    private fun live(token: String, g: Int, day: String): Boolean =
        token == owner() && token == account && g == generation && _state.value.day == day

    fun close() {
        // Bumped before cancelling, so any result that still reaches a live check is discarded.
        generation += 1
        scope.cancel()
    }

    fun source(value: String) {
        // Other values are ignored, keeping source one of these three.
        if (value in setOf("day", "inbox", "all"))
            _state.value = _state.value.copy(source = value)
    }

    fun search(value: String) {
        _state.value = _state.value.copy(query = value)
    }

    fun showSubtasks(value: Boolean) {
        _state.value = _state.value.copy(showSubtasks = value)
    }

    fun toggleSubtasks() {
        _state.value =
            _state.value.copy(
                showSubtasks = !_state.value.showSubtasks,
            )
    }

    fun clear() {
        val value = _state.value
        // Ignored while saving, so the selection, draft and queue that save captured are not wiped
        // under it.
        if (!value.saving) _state.value =
            value.copy(
                notice = "",
                selectedId = null,
                draft = null,
                pending = emptyList(),
                editing = null,
                editingIndex = null,
            )
    }

    fun select(id: Int) {
        val value = _state.value
        val todo = value.tasks.firstOrNull { it.id == id } ?: return
        // Unknown ids have already returned. Refused before the first load, for tasks canSchedule
        // rejects, or while an existing block is being edited.
        if (!value.ready || !MobilePlanRules.canSchedule(todo) || value.editing != null) return
        _state.value =
            if (value.selectedId != null && value.selectedId != id)
                value.copy(notice = "", selectedId = id, draft = null, pending = emptyList(), editingIndex = null)
            else
                value.copy(notice = "", selectedId = id)
    }

    fun place(minute: Int) {
        val value = _state.value
        // Only creates a fresh draft. An existing draft changes through chooseRange, editRange or
        // nudge instead.
        if (!value.ready || value.selected == null || value.draft != null) return
        // Snaps down to a 15-minute slot, with 1425 as the last start. For example, 437 becomes
        // 435, and 1500 is coerced to 1425. The end is capped at 1440, so a 60-minute task placed
        // at 1425 ends at 1440.
        val start = minute.coerceIn(0, 1_425) / 15 * 15
        _state.value =
            value.copy(
                notice = "",
                draft = MobilePlanRange(start, min(1_440, start + MobilePlanRules.duration(value.selected!!))),
                editingIndex = null,
            )
    }

    fun chooseRange(r: MobilePlanRange) {
        val value = _state.value
        if (!value.ready) return
        // Clears editingIndex, so the range counts as a new segment. editRange keeps it, tying the
        // change to the segment chooseSegment picked.
        _state.value = value.copy(notice = "", draft = r, editingIndex = null)
    }

    fun editRange(r: MobilePlanRange) {
        val value = _state.value
        if (value.ready) _state.value = value.copy(notice = "", draft = r)
    }

    fun nudge(op: String) {
        // Goes through editRange, so the editing index survives. Does nothing without a draft.
        _state.value.draft?.let { editRange(MobilePlanRules.nudge(it, op)) }
    }

    fun editBlock(block: MobilePlanBlock) {
        val value = _state.value
        // Editing a placed block needs an idle screen: no draft, no selection, and a movable block
        // whose task is still present and schedulable.
        if (!value.ready || value.draft != null || value.selectedId != null || !block.movable) return
        val todo = value.tasks.firstOrNull { it.id == block.todoId && MobilePlanRules.canSchedule(it) } ?: return
        _state.value =
            value.copy(
                notice = "",
                selectedId = todo.id,
                draft = block.range,
                editing = block,
                editingIndex = null,
            )
    }

    // A long-press drag on a placed block: opens it for editing, moved by whole 15-minute steps.
    fun moveBlock(block: MobilePlanBlock, minutes: Int) {
        editBlock(block)
        if (_state.value.editing == block) editRange(MobilePlanRules.dragged(block.range, minutes.toFloat()))
    }

    fun addSegment() {
        val value = _state.value
        // Refused while editing an existing block or while the draft has an error. pending is
        // replaced with value.queue, and the draft is cleared so another range can be placed.
        if (!value.ready || value.selected == null || value.draft == null || value.editing != null || value.draftError != null) return
        _state.value =
            value.copy(
                notice = "",
                draft = null,
                pending = value.queue,
                editingIndex = null,
            )
    }

    fun chooseSegment(index: Int) {
        val value = _state.value
        if (!value.ready || value.editing != null || index !in value.pending.indices || value.draftError != null) return
        // With an open draft, the list comes from value.queue, so the draft is kept before another
        // segment is opened. Otherwise pending is used as is.
        val items = value.draft?.let { value.queue } ?: value.pending
        _state.value =
            value.copy(
                notice = "",
                draft = items[index],
                pending = items,
                editingIndex = index,
            )
    }

    fun removeSegment(index: Int) {
        val value = _state.value
        // The segment being edited cannot be removed. A later editing index shifts down: editing 3
        // and removing 1 leaves editing at 2.
        if (!value.ready || index !in value.pending.indices || value.editingIndex == index) return
        _state.value =
            value.copy(
                pending = value.pending.filterIndexed { i, _ -> i != index },
                editingIndex = value.editingIndex?.let { if (it > index) it - 1 else it },
            )
    }

    fun cancelDraft() {
        val value = _state.value
        if (!value.saving) _state.value =
            value.copy(
                notice = "",
                selectedId = if (value.editing != null) null else value.selectedId,
                draft = null,
                editing = null,
                editingIndex = null,
            )
    }

    fun changeDay(day: String) {
        if (_state.value.saving || day == _state.value.day) return
        // Cancelling the job and bumping generation make any older load result fail its live
        // check. The new state keeps only showSubtasks.
        job?.cancel()
        generation += 1
        _state.value =
            MobilePlanState(day, showSubtasks = _state.value.showSubtasks)
        load()
    }

    fun load() {
        if (_state.value.saving) return
        val token = owner()
        // On an account switch, the hints and all loaded data are dropped, but the day is kept.
        if (account != token) {
            account = token
            preferredId = null
            preferredBlock = null
            _state.value = MobilePlanState(_state.value.day)
        }
        // With no signed-in owner, no request is made; loading stops with an error message.
        if (token.isNullOrBlank()) {
            _state.value = _state.value.copy(loading = false, error = "请登录后安排待办")
            return
        }
        job?.cancel()
        // Each load cancels the previous one and captures its own generation for the live checks
        // after every suspension.
        val g = ++generation
        val day = _state.value.day
        _state.value = _state.value.copy(loading = true, error = null)
        job =
            scope.launch {
                try {
                    val snapshot = engine.load(day, token)
                    if (!live(token, g, day)) return@launch
                    var next =
                        _state.value.copy(
                            tasks = snapshot.tasks,
                            blocks = snapshot.blocks,
                            loaded = true,
                            loading = false,
                            error = null,
                            recordNotice = "",
                        )
                    preferredId?.let { id ->
                        snapshot.tasks.firstOrNull { it.id == id && MobilePlanRules.canSchedule(it) }?.let { target ->
                            val child = target.parentId != null
                            // A subtask or a dated task opens under "all", with subtasks shown for
                            // a child. An undated top-level task opens under "inbox".
                            val source =
                                if (child || !target.taskDate.isNullOrBlank()) {
                                    "all"
                                } else {
                                    "inbox"
                                }
                            next = next.copy(source = source, showSubtasks = child, selectedId = id)
                        }
                    }
                    // Cleared whether or not the task was found, so the hint never applies to a
                    // later load.
                    preferredId = null
                    // Applied after the task hint, so a matching movable block overrides
                    // selectedId and opens that block for editing.
                    preferredBlock?.let { key ->
                        snapshot.blocks.firstOrNull { it.key == key && it.movable }?.let { block ->
                            next =
                                next.copy(
                                    selectedId = block.todoId,
                                    draft = block.range,
                                    editing = block,
                                )
                        }
                    }
                    preferredBlock = null
                    // Planned blocks are published before records are fetched, so a slow or
                    // failing records call does not hide them.
                    _state.value = next
                    try {
                        val rows = records(day, token)
                        // Record blocks are appended to snapshot.blocks, not to the current
                        // blocks, so repeated loads do not duplicate them.
                        if (live(token, g, day)) _state.value = _state.value.copy(blocks = snapshot.blocks + actualBlocks(rows, day))
                    } catch (e: CancellationException) {
                        // Rethrown so cancellation is not treated as an ordinary failure by the
                        // handler below.
                        throw e
                    } catch (_: Exception) {
                        // A records failure only sets a note; the planned blocks already shown
                        // stay.
                        if (live(token, g, day)) _state.value = _state.value.copy(recordNotice = "实际记录暂未载入，计划时段仍可查看")
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Shows the exception's message, or a fallback text when it has none.
                    if (live(token, g, day)) _state.value = _state.value.copy(loading = false, error = e.message ?: "时间安排暂未载入，请重试")
                }
            }
    }

    private fun actualBlocks(rows: List<TimeRecord>, day: String): List<MobilePlanBlock> {
        val dayStart = MobilePlanRules.date(day, 0)
        val dayEnd = MobilePlanRules.date(day, 1_440)
        // Records are dropped if their start is missing, their end is missing or not after the
        // start, or they do not overlap the day. The rest are clipped to the day. A record from
        // 23:00 the previous day to 01:30 becomes range 0..90 with fixed true.
        return rows.mapNotNull { row ->
            val start = MobileOverview.timestamp(row.startTime) ?: return@mapNotNull null
            val end = MobileOverview.timestamp(row.endTime)?.takeIf { it > start } ?: return@mapNotNull null
            if (end <= dayStart || start >= dayEnd) return@mapNotNull null
            val startMillis = max(dayStart, start)
            val endMillis = min(dayEnd, end)
            MobilePlanBlock(
                key = "r${row.id}:${row.startTime}",
                todoId = row.todoId ?: 0,
                title = row.content,
                start = startMillis,
                end = endMillis,
                range =
                    MobilePlanRange(
                        minuteOf(startMillis),
                        if (endMillis == dayEnd) 1_440 else minuteOf(endMillis),
                    ),
                clipped = startMillis != start || endMillis != end,
                record = row,
            )
        }
    }

    // Minute of day in the default time zone; seconds are dropped.
    private fun minuteOf(millis: Long): Int =
        Calendar
            .getInstance()
            .apply { timeInMillis = millis }
            .run { get(Calendar.HOUR_OF_DAY) * 60 + get(Calendar.MINUTE) }

    fun save() {
        val value = _state.value
        val user = account ?: return
        // Needs a known account, a loaded day, a selected task, a non-empty queue and no draft
        // error.
        if (!value.ready || value.selectedId == null || value.queue.isEmpty() || value.draftError != null) return
        // generation is captured without being incremented. Setting saving makes clear,
        // cancelDraft, changeDay and load return early until the save settles.
        val g = generation
        val queue = value.queue
        _state.value = value.copy(saving = true, notice = "")
        scope.launch {
            try {
                // Sends the edited block's id, or null when the ranges are new.
                engine.save(value.selectedId, queue, value.day, value.editing?.blockId, user)
                if (!live(user, g, value.day)) return@launch
                // Fired only once the save returned and the state is still live, before the
                // confirming reload.
                MobileTodoEvents.changed()
                val snapshot = engine.load(value.day, user)
                if (!live(user, g, value.day)) return@launch
                // Every saved range must come back from the reload before the draft is dropped.
                val confirmed =
                    queue.all { range ->
                        snapshot.blocks.any { block ->
                            block.todoId == value.selectedId &&
                                block.range == range &&
                                (value.editing == null || block.blockId == value.editing.blockId)
                        }
                    }
                // Only a confirmed save clears selection, draft and queue. Otherwise the data is
                // refreshed but the ranges stay for a retry.
                _state.value =
                    if (confirmed) {
                        _state.value.copy(
                            tasks = snapshot.tasks,
                            blocks = snapshot.blocks,
                            saving = false,
                            notice = "时间已安排",
                            selectedId = null,
                            draft = null,
                            pending = emptyList(),
                            editing = null,
                            editingIndex = null,
                        )
                    } else {
                        _state.value.copy(
                            tasks = snapshot.tasks,
                            blocks = snapshot.blocks,
                            saving = false,
                            notice = "保存回读尚未确认，时段已保留；重试会先核对已有安排",
                        )
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: MobilePlanPartialFailure) {
                if (live(user, g, value.day)) {
                    _state.value =
                        _state.value.copy(
                            saving = false,
                            notice = e.message.orEmpty(),
                            draft = if (value.editing != null) value.draft else null,
                            pending = if (value.editing == null) e.remaining else value.pending,
                            editingIndex = null,
                        )
                }
            } catch (e: Exception) {
                // Other failures keep selection, draft and queue and show the exception's message
                // in the notice.
                if (live(user, g, value.day)) _state.value = _state.value.copy(saving = false, notice = "已提交或未确认，请刷新核对：${e.message.orEmpty()}")
            } finally {
                // A stale save still releases saving, so load can run again after an account switch.
                if (_state.value.saving && !live(user, g, value.day)) _state.value = _state.value.copy(saving = false)
            }
        }
    }
}
