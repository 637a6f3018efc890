package com.almevio.android.ui.workspace

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Locale

// Builds the sorted timeline items for one day from records, todos, an ongoing record and planned blocks.
fun mobileTimelineItems(
    date: String,
    records: List<TimeRecord>,
    todos: List<Todo>,
    now: Long,
    ongoing: MobileOpenRecord?,
    planned: List<MobilePlanBlock>?,
    allTodos: List<Todo>,
): List<MobileTimelineItem> {
    // Day bounds serve only as the fallback start and the end of the trailing gap for past days.
    val bounds = MobileRecordTimeRules.bounds(date)
    val facts = records.mapNotNull { item ->
        val start = MobileOverview.timestamp(item.startTime)
        val end = MobileOverview.timestamp(item.endTime)
        if (start == null || end == null) {
            null
        } else {
            // Records that clip to nothing on this date are dropped; show holds the visible start
            // and end.
            MobileRecordTimeRules.clip(start, end, date)?.let { show ->
                val attachedTodo = todos.find { todo -> todo.id == item.todoId }
                val title = if (
                    attachedTodo != null &&
                    item.content.trim() == attachedTodo.title.trim()
                ) {
                    MobileWorkspaceRules.recordingTitle(attachedTodo, todos)
                } else {
                    item.content
                }
                MobileTimelineItem(
                    key = "r${item.id ?: item.startTime}",
                    start = show.first,
                    end = show.second,
                    title = title,
                    record = item,
                )
            }
        }
    }.toMutableList()

    val timed = facts.map { item ->
        MobileTimelineRules.Interval(item.key, item.start, item.end)
    }
    // The current moment is passed to gap detection only for today with nothing running, otherwise
    // null.
    val liveNow = if (
        ongoing == null &&
        date == MobileOverview.day(now)
    ) now else null

    val unknown = MobileTimelineRules.gaps(timed, liveNow).toMutableList()
    // The stretch after the last record, or from day start if there are none, becomes a gap when
    // it is at least 300000 ms (5 minutes) long. A last end 8 minutes before day end adds a gap; 3
    // minutes adds none.
    if (date < MobileOverview.day(now)) {
        val from = facts.maxOfOrNull { item -> item.end } ?: bounds.first
        if (bounds.second - from >= 5L * 60L * 1000L) {
            unknown += MobileTimelineRules.Gap(from, bounds.second)
        }
    }
    facts += unknown.mapIndexed { index, item ->
        MobileTimelineItem(
            key = "g$index",
            start = item.start,
            end = item.end,
            title = "没有记录 · 补一条",
        )
    }
    if (date == MobileOverview.day(now) && ongoing != null) {
        ongoing.start
            ?.takeIf { value -> value <= now }
            ?.let { start ->
                val dayStart = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .parse(date)
                    ?.time ?: start
                // Clamps an entry started on an earlier day to this date's midnight. Starts later
                // than now are skipped.
                val begin = maxOf(start, dayStart)
                facts += MobileTimelineItem(
                    key = "open",
                    start = begin,
                    end = now,
                    title = ongoing.title,
                    running = true,
                )
            }
    }
    if (planned != null) {
        facts += planned.map { block ->
            val attachedTodo = allTodos.find { todo ->
                todo.id == block.todoId
            }
            MobileTimelineItem(
                key = "p${block.key}",
                start = block.start,
                end = block.end,
                title = block.title,
                task = attachedTodo,
                plan = block,
            )
        }
    } else {
        val datedReminders = MobileWorkspaceRules.roots(todos)
            .filter { todo ->
                MobileWorkspaceRules.open(todo) &&
                    MobileWorkspaceRules.time(todo).isNotBlank()
            }
            .mapNotNull { todo ->
                MobileWorkspaceRules.interval(todo, date)?.let { span ->
                    MobileTimelineItem(
                        key = "t${todo.id}",
                        start = span.first,
                        end = span.second,
                        title = todo.title,
                        task = todo,
                    )
                }
            }
        facts += datedReminders
    }
    // Gaps sort by their end and other items by their start, with ties broken by key.
    return facts.sortedWith(
        compareBy<MobileTimelineItem> { item ->
            if (item.gap) item.end else item.start
        }.thenBy { item ->
            item.key
        },
    )
}
