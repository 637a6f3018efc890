package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object MobileWorkspaceRules {
    /**
     * Filter choices for record link rows; each label is display text, and filterRecordLinkRows
     * maps each constant to its own predicate.
     */
    enum class RecordTodoFilter(val label: String) {
        TODAY("当天"),
        OPEN("未完成"),
        COMPLETED("已完成"),
        ALL("全部"),
    }

    fun dailyCount(todos: List<Todo>): Pair<Int, Int> {
        val active = todos.filter { it.safeStatus != TodoStatus.CANCELLED }
        return active.count { it.safeStatus == TodoStatus.COMPLETED } to active.size
    }

    fun weeklyCount(todos: List<Todo>, now: Long = System.currentTimeMillis(), zone: TimeZone = TimeZone.getDefault()): Int {
        val end = MobileOverview.day(now, zone)
        val start = MobileOverview.day(MobileOverview.week(now, zone).start, zone)
        return todos.sumOf { todo ->
            if (todo.safeStatus == TodoStatus.CANCELLED) return@sumOf 0
            // lastCompletedDate is used only when completedDates is null or empty; invalid entries
            // are dropped and repeats merge in the set, so two identical dates count once.
            val days = todo.completedDates.orEmpty().ifEmpty { listOf(todo.lastCompletedDate) }
                .mapNotNull { it.validDate() }.toSet()
            if (days.isNotEmpty()) days.count { it in start..end }
            else if (todo.safeStatus == TodoStatus.COMPLETED) {
                val day = MobileOverview.timestamp(todo.completedAt)?.let { MobileOverview.day(it, zone) }
                if (day == null || day !in start..end) 0 else 1
            } else 0
        }
    }

    /**
     * Keeps the first ten characters and accepts them only when MobileTodoEditorRules.validDay
     * does; null stays null.
     */
    private fun String?.validDate(): String? = this?.take(10)?.takeIf(MobileTodoEditorRules::validDay)

    /**
     * Builds the ancestor path with the root first, so a chain A, B, C gives "A/B/C". The seen set
     * stops the walk on a parent-id cycle, and a parent missing from all ends it early, leaving a
     * shorter path. Null titles become empty segments.
     */
    fun recordingTitle(todo: Todo, all: List<Todo>): String {
        val parts = mutableListOf(todo.title.orEmpty())
        val seen = mutableSetOf<Int>().apply { todo.id?.let(::add) }
        var parentId = todo.parentId
        while (parentId != null && seen.add(parentId)) {
            val parent = all.firstOrNull { it.id == parentId } ?: break
            parts.add(0, parent.title.orEmpty())
            parentId = parent.parentId
        }
        return parts.joinToString("/")
    }

    // A row of the record's todo picker: the task's path, its day, and a mark on the linked one.
    fun recordTodoOptionLabel(todo: Todo, all: List<Todo>, day: String, selectedTodoId: Int?): String =
        (if (todo.id == selectedTodoId) "✓ " else "") + recordingTitle(todo, all) + if (day.isNotBlank()) " · $day" else ""

    /**
     * Only the direct parent's title; null when there is no parentId, the parent is not in all, or
     * its title is null.
     */
    fun parentTitle(todo: Todo, all: List<Todo>): String? =
        todo.parentId?.let { parentId -> all.firstOrNull { it.id == parentId } }?.title

    /**
     * A blank query matches everything; otherwise the trimmed text is searched case-insensitively
     * in the title, effective tag, parent title and each tag.
     */
    fun selectionMatches(todo: Todo, all: List<Todo>, query: String): Boolean {
        val text = query.trim()
        if (text.isBlank()) return true
        return listOf(todo.title, todo.effectiveTag.orEmpty(), parentTitle(todo, all).orEmpty())
            .plus(todo.tags.orEmpty())
            .any { it?.contains(text, ignoreCase = true) == true }
    }

    /**
     * Rows for open tasks to focus on. Ids that are null or not positive are dropped, and a
     * same-id entry in todayTodos replaces the entry from all. A recurrence template with no
     * instance for today is left out.
     */
    fun focusRows(all: List<Todo>, todayTodos: List<Todo>, today: String): List<MobileTaskRow> =
        (all + todayTodos).distinctBy { it.id }.mapNotNull { item ->
            val id = item.id?.takeIf { it > 0 } ?: return@mapNotNull null
            val instance = todayTodos.firstOrNull { it.id == id }
            if (recurrenceTemplate(item) && instance == null) return@mapNotNull null
            val todo = instance ?: item
            if (!open(todo)) return@mapNotNull null
            // Instance rows are dated today; other rows use their own task date, which may be
            // empty.
            MobileTaskRow(todo, if (instance != null) today else taskDate(todo))
        }

    /**
     * Applies the filter and the query on top of recordLinkRows; TODAY keeps rows that have an
     * instance for the day or whose linked day equals it.
     */
    fun filterRecordLinkRows(
        all: List<Todo>,
        instances: List<Todo>,
        day: String,
        filter: RecordTodoFilter,
        query: String = "",
    ): List<MobileTaskRow> {
        val instanceIds = instances.mapNotNull { it.id }.toSet()
        return recordLinkRows(all, instances, day).filter { row ->
            val todo = row.todo
            when (filter) {
                RecordTodoFilter.TODAY -> todo.id in instanceIds || row.day == day
                RecordTodoFilter.OPEN -> open(todo)
                RecordTodoFilter.COMPLETED -> todo.safeStatus == TodoStatus.COMPLETED
                RecordTodoFilter.ALL -> true
            } && selectionMatches(todo, all, query)
        }
    }

    /**
     * associateBy keeps the last entry per id, so an instance replaces the same-id entry from all.
     * Ids that are null or not positive are skipped, and so are cancelled tasks.
     */
    fun recordLinkRows(all: List<Todo>, instances: List<Todo>, day: String): List<MobileTaskRow> {
        val lookup = (all + instances).associateBy { it.id }.values.toList()
        val instanceIds = instances.mapNotNull { it.id }.toSet()
        return lookup.mapNotNull { item ->
            val id = item.id?.takeIf { it > 0 } ?: return@mapNotNull null
            if (item.safeStatus == TodoStatus.CANCELLED) return@mapNotNull null
            // Skip tasks below a recurrence template unless this task has an instance for the day.
            val seen = mutableSetOf<Int>()
            var current: Todo? = item
            // seen stops the walk on a parent cycle; the null check in the loop condition comes
            // before the !! on the same id.
            while (current?.id != null && seen.add(current.id!!)) {
                // The item itself is checked first, then every ancestor, so one template anywhere
                // above hides every task beneath it that has no instance for the day.
                if (recurrenceTemplate(current) && id !in instanceIds) return@mapNotNull null
                val parentId = current.parentId ?: break
                current = lookup.firstOrNull { it.id == parentId }
            }
            // An empty own date falls back to the direct parent's date, or stays empty.
            val linkedDay = taskDate(item).ifEmpty {
                lookup.firstOrNull { it.id == item.parentId }?.let { taskDate(it) }.orEmpty()
            }
            MobileTaskRow(item, if (id in instanceIds) day else linkedDay)
        }
    }

    fun today(): String = MobileOverview.day(System.currentTimeMillis())

    /**
     * Adds amount days through Calendar, so the end of a month rolls over into the next month and
     * a negative amount steps back.
     */
    fun addDays(day: String, amount: Int): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val calendar = Calendar.getInstance().apply { time = format.parse(day) ?: Date() }
        calendar.add(Calendar.DATE, amount)
        return format.format(calendar.time)
    }

    /**
     * Only top-level open tasks can be pinned; a closed task whose isPinned flag is still true
     * does not count as pinned in sorted.
     */
    fun canPin(todo: Todo): Boolean = todo.parentId == null && open(todo)

    fun pinned(todo: Todo): Boolean = canPin(todo) && todo.isPinned == true

    /**
     * Any recurrence flag or any completion history marks a template, even a completedDates list
     * that is empty but not null.
     */
    fun recurrenceTemplate(todo: Todo): Boolean =
        todo.isRecurring == true || todo.isRecurringInstance == true || todo.completedDates != null ||
            !todo.lastCompletedDate.isNullOrBlank()

    /**
     * Importance together with priority 1 gives the first label, importance alone gives the second
     * whatever the priority, and priority 2 matters only when the task is not important.
     */
    fun priorityLabel(todo: Todo): String = when {
        todo.isImportant == true && todo.priority == 1 -> "重要紧急"
        todo.isImportant == true -> "重要不紧急"
        todo.priority == 1 -> "紧急不重要"
        todo.priority == 2 -> "不重要不紧急"
        else -> "无优先级"
    }

    /**
     * Statuses other than completed and cancelled count as open.
     */
    fun open(todo: Todo): Boolean = todo.safeStatus != TodoStatus.COMPLETED && todo.safeStatus != TodoStatus.CANCELLED

    fun taskDate(todo: Todo): String = todo.taskDate?.take(10).orEmpty()
    /**
     * Takes the part of each recording tag before its first '/', drops blank parts and removes
     * repeats in order; topTag takes the first of these or an empty string.
     */
    fun topTags(todo: Todo): List<String> =
        todo.recordingTags.map { it.substringBefore('/') }.filter { it.isNotBlank() }.distinct()
    fun topTag(todo: Todo): String = topTags(todo).firstOrNull().orEmpty()
    /**
     * Rank in the same order as priorityLabel with 0 first; priority 2 and a missing priority both
     * rank 3.
     */
    fun priority(todo: Todo): Int = when {
        todo.isImportant == true && todo.priority == 1 -> 0
        todo.isImportant == true -> 1
        todo.priority == 1 -> 2
        else -> 3
    }
    /**
     * The span label from scheduledTime comes first; if there is none, the planned start is
     * formatted as HH:mm with "-HH:mm" added when the end parses; otherwise the raw scheduledTime
     * or an empty string.
     */
    fun time(todo: Todo): String = MobileTodoSpanRules.label(todo.scheduledTime)
        ?: MobileOverview.timestamp(todo.plannedStartTime)?.let {
            val formatted = SimpleDateFormat("HH:mm", Locale.US).format(Date(it))
            val end = MobileOverview.timestamp(todo.plannedEndTime)?.let {
                "-${SimpleDateFormat("HH:mm", Locale.US).format(Date(it))}"
            }.orEmpty()
            formatted + end
        } ?: todo.scheduledTime.orEmpty()
    /**
     * Extracts clocks in order and zero-pads them, so "9:05-18:30" gives ["09:05", "18:30"];
     * out-of-range values such as "25:00" are dropped.
     */
    fun clocks(value: String): List<String> =
        Regex("(\\d{1,2}):(\\d{2})").findAll(value).mapNotNull { match ->
            val hour = match.groupValues[1].toInt()
            val minute = match.groupValues[2].toInt()
            if (hour in 0..23 && minute in 0..59) "%02d:%02d".format(Locale.US, hour, minute) else null
        }.toList()
    /**
     * Turns the display time into absolute milliseconds on day. With no clock the result is null,
     * and a missing or unparsable second clock gives a default length of 30 minutes.
     */
    fun interval(todo: Todo, day: String): Pair<Long, Long>? {
        val marks = clocks(time(todo))
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { isLenient = false }
        val start = marks.firstOrNull()?.let { runCatching { format.parse("$day $it")?.time }.getOrNull() } ?: return null
        val end = marks.getOrNull(1)?.let { runCatching { format.parse("$day $it")?.time }.getOrNull() }
        val adjusted = end ?: (start + 30 * 60 * 1000)
        // An end clock not after the start one belongs to the next day.
        val stop = if (adjusted > start) adjusted else Calendar.getInstance().apply {
            timeInMillis = adjusted
            add(Calendar.DATE, 1)
        }.timeInMillis
        return start to stop
    }
    /**
     * Uses the first non-null of completedAt, updatedAt and createdAt; a parsable timestamp
     * becomes a day, otherwise the first ten characters are used as they stand, and an empty
     * string results when all three are null.
     */
    fun completedDay(todo: Todo): String =
        (todo.completedAt ?: todo.updatedAt ?: todo.createdAt).orEmpty()
            .let { MobileOverview.timestamp(it)?.let(MobileOverview::day) ?: it.take(10) }

    /**
     * A task whose parent is absent from the list counts as a root, so orphaned subtasks show at
     * the top level.
     */
    fun roots(todos: List<Todo>): List<Todo> {
        val ids = todos.mapNotNull { it.id }.toSet()
        return todos.filter { it.parentId == null || it.parentId !in ids }
    }

    /**
     * Pinned tasks come first, then ascending sortOrder (missing counts as 0.0), then the first
     * clock, where "99" sorts after any "HH:MM", then the priority rank, newer createdAt text
     * first, and finally id.
     */
    fun sorted(todos: List<Todo>): List<Todo> = todos.sortedWith(
        compareByDescending<Todo> { pinned(it) }
            .thenBy { it.sortOrder ?: 0.0 }
            .thenBy { clocks(time(it)).firstOrNull() ?: "99" }
            .thenBy { priority(it) }
            .thenByDescending { it.createdAt.orEmpty() }
            .thenBy { it.id },
    )

    /**
     * True only when a cutoff is given and the task's home day is before it: open tasks use their
     * task date and closed tasks their completed day. A blank home day never hits.
     */
    fun todoSearchCutoffHit(todo: Todo, completedFrom: String?): Boolean {
        completedFrom ?: return false
        val firstHomeDay = if (open(todo)) taskDate(todo) else completedDay(todo)
        return if (open(todo) && firstHomeDay.isBlank()) false else firstHomeDay.isNotBlank() && firstHomeDay < completedFrom
    }

    /**
     * Reports whether some root task matches the tag and the query but is cut off by
     * completedFrom. It is false with no cutoff or a blank query, and it searches tag, not
     * effectiveTag.
     */
    fun hasHiddenSearchHistory(
        all: List<Todo>,
        query: String,
        tag: String = "",
        completedFrom: String?,
    ): Boolean {
        if (completedFrom == null) return false
        val text = query.trim()
        if (text.isBlank()) return false
        return roots(all).any { todo ->
            val tagMatches = tag.isBlank() || topTags(todo).contains(tag)
            val queryMatches = listOf(todo.title, todo.tag.orEmpty(), todo.description.orEmpty())
                .plus(todo.tags.orEmpty())
                .any { it?.contains(text, ignoreCase = true) == true }
            tagMatches && queryMatches && todoSearchCutoffHit(todo, completedFrom)
        }
    }

    /**
     * matches and group share the tag, query and cutoff arguments; each segment picks its
     * candidate tasks and builds its sections through group.
     */
    fun groups(
        all: List<Todo>,
        days: Map<String, List<Todo>>,
        today: String,
        segment: MobileTaskSegment,
        tag: String = "",
        query: String = "",
        completedFrom: String? = null,
        viewDay: String = today,
    ): List<MobileTaskGroup> {
        fun matches(todo: Todo): Boolean {
            if (tag.isNotBlank() && tag !in topTags(todo)) return false
            val text = query.trim()
            // The cutoff drops tasks only when a query is given; without one, only the DONE
            // segment applies completedFrom.
            if (text.isNotBlank() && todoSearchCutoffHit(todo, completedFrom)) return false
            return text.isBlank() || listOf(todo.title, todo.tag.orEmpty(), todo.description.orEmpty())
                .plus(todo.tags.orEmpty())
                .any { it?.contains(text, ignoreCase = true) == true }
        }

        // Rows are roots that pass matches, sorted. Each row carries its children from all,
        // ordered by sortOrder, with a same-id instance from the fallbackDay list replacing each
        // child. A blank fallbackDay dates the row by its own task date.
        fun group(title: String, rows: List<Todo>, fallbackDay: String): MobileTaskGroup {
            val mapped = sorted(roots(rows).filter(::matches)).map { todo ->
                MobileTaskRow(
                    todo,
                    fallbackDay.ifBlank { taskDate(todo) },
                    all.filter { child -> todo.id != null && child.parentId == todo.id }
                        .sortedWith(compareBy({ it.sortOrder ?: 0.0 }))
                        .map { child -> days[fallbackDay]?.firstOrNull { it.id == child.id } ?: child },
                )
            }
            return MobileTaskGroup(title, mapped)
        }

        return when (segment) {
            MobileTaskSegment.TODAY -> {
                // Roots of the view day's instances are split into open and closed; the closed
                // section is added only when it is not empty.
                val rows = roots(days[viewDay].orEmpty())
                val todayTitle = if (viewDay == today) "今天要做" else "这一天要做"
                listOf(group(todayTitle, rows.filter(::open), viewDay)) +
                    rows.filterNot(::open).takeIf(List<Todo>::isNotEmpty)?.let { listOf(group("已结束", it, viewDay)) }.orEmpty()
            }
            // One section for each of the next seven days, built from the day lists, plus a later
            // section for open non-template roots dated beyond day seven; empty task dates never
            // compare greater.
            MobileTaskSegment.UPCOMING -> (1..7).map { offset ->
                val date = addDays(today, offset)
                group(date, roots(days[date].orEmpty()).filter(::open), date)
            } + roots(all).filter { open(it) && !recurrenceTemplate(it) && taskDate(it) > addDays(today, 7) }
                .takeIf(List<Todo>::isNotEmpty)
                ?.let { listOf(group("更以后", it, "")) }
                .orEmpty()
            // Open, undated, non-template roots.
            MobileTaskSegment.INBOX -> listOf(group("想到就先放进收集箱", roots(all).filter {
                open(it) && taskDate(it).isBlank() && !recurrenceTemplate(it)
            }, ""))
            // Open non-template roots whose date is before today, compared as text.
            MobileTaskSegment.OVERDUE -> listOf(group("已过期", roots(all).filter {
                open(it) && taskDate(it).isNotBlank() && taskDate(it) < today && !recurrenceTemplate(it)
            }, ""))
            // The 120 most recent closed roots are taken before the cutoff filter, so the cutoff
            // can only shrink that set. Days are listed newest first, a blank day sorts last under
            // its fallback label, and an empty result still gives one empty section.
            MobileTaskSegment.DONE -> {
                val completed = roots(all)
                    .filterNot(::open)
                    .sortedWith(compareByDescending<Todo> { completedDay(it) })
                    .take(120)
                    .filter { completedFrom == null || completedDay(it) >= completedFrom }
                    .groupBy { completedDay(it) }
                when {
                    completed.isEmpty() -> listOf(group("已完成", emptyList(), ""))
                    else -> completed.keys.sortedDescending().map { completedDay ->
                        val displayedDay = completedDay.ifBlank { "日期未记录" }
                        group(displayedDay, completed[completedDay].orEmpty(), "")
                    }
                }
            }
        }
    }

    /** Dated todos of an undated read, grouped by their day (yyyy-MM-dd). */
    fun groupUpcoming(todos: List<Todo>): Map<String, List<Todo>> =
        todos.filter { taskDate(it).isNotBlank() }.groupBy { taskDate(it) }

    /** The seven days, Monday first, of the week that holds day. */
    fun weekDates(day: String): List<String> {
        val monday = addDays(day, -((java.time.LocalDate.parse(day.take(10)).dayOfWeek.value - 1)))
        return (0..6).map { addDays(monday, it) }
    }
}
