package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

object MobileTaskDetailRules {
    /**
     * Before loading, the original row is kept; after loading, a vanished task keeps its old row
     * only while an error is set.
     */
    fun visible(original: MobileTaskRow, all: List<Todo>, days: Map<String, List<Todo>>, loaded: Boolean, error: String?): MobileTaskRow? =
        if (!loaded) original else row(original, all, days) ?: original.takeIf { error != null }

    fun row(original: MobileTaskRow, all: List<Todo>, days: Map<String, List<Todo>>): MobileTaskRow? {
        val root = all.find { it.id == original.todo.id } ?: return null
        val dayRoot = days[original.day].orEmpty()
        // Recurring tasks and instances need a non-blank day and a match in that day's list, or no
        // row results.
        val primary = if (root.isRecurring == true || root.isRecurringInstance == true || original.todo.isRecurringInstance == true) {
            if (original.day.isBlank()) return null
            dayRoot.find { it.id == root.id } ?: return null
        } else dayRoot.find { it.id == root.id } ?: root
        // Direct children of root, sorted by sortOrder (missing counts as 0.0), each swapped for
        // its day copy when present.
        return MobileTaskRow(primary, original.day, all.filter { it.parentId == root.id }.sortedBy { it.sortOrder ?: 0.0 }.map { child -> dayRoot.find { it.id == child.id } ?: child })
    }

    fun canAddChild(todo: Todo, all: List<Todo>): Boolean {
        var depth = 1
        var id = todo.parentId
        val seen = linkedSetOf<Int>()
        while (id != null) {
            // A revisited id means a parent cycle, so adding is refused.
            if (!seen.add(id)) return false
            depth += 1
            id = (all.find { it.id == id } ?: return false).parentId
        }
        return depth < 3
    }

    fun repeatLabel(todo: Todo): String {
        if (todo.isRecurring != true) return "不重复"
        val day = todo.taskDate?.take(10)?.substringAfterLast('-')?.toIntOrNull()?.toString()?.plus("日").orEmpty()
        val days = todo.repeatDays.orEmpty().toSet()
        val cycle = when {
            todo.repeatType == "monthly" -> "每月$day"
            todo.repeatType == "quarterly" -> "每季度$day"
            // Weekdays run 1 (Monday) to 7 (Sunday); no days or all seven means daily.
            days.isEmpty() || days.size == 7 -> "每天"
            days == setOf(1, 2, 3, 4, 5) -> "工作日"
            days == setOf(6, 7) -> "周末"
            else -> "每周 ${days.filter { it in 1..7 }.sorted().joinToString("、") { listOf("一", "二", "三", "四", "五", "六", "日")[it - 1] }}"
        }
        val end = todo.repeatEndDate?.takeIf(String::isNotEmpty)?.let { " · 至 ${it.take(10)}" }.orEmpty()
        return cycle + end
    }
}
