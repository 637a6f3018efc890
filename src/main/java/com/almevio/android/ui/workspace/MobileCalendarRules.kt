package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object MobileCalendarRules {
    fun todoStart(todo: Todo, day: String): Long {
        MobileOverview.timestamp(todo.plannedStartTime)?.let { return it }
        val parsed = Regex("[0-9]{1,2}:[0-9]{2}").find(todo.scheduledTime ?: "")?.value
        // Falls back to the first H:mm or HH:mm in scheduledTime, padded so 9:30 becomes 09:30 and
        // joined to day; no match gives 0.
        return parsed?.let { MobileOverview.timestamp("$day" + "T" + it.padStart(5, '0') + ":00") } ?: 0L
    }

    fun monthDays(month: String): List<MobileMonthCell> {
        require(MobileTodoEditorRules.validDay("$month-01"))
        val calendar = Calendar.getInstance().apply {
            time = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("$month-01")!!
        }
        // Leading blanks so that weeks start on Monday.
        val offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
        // Calendar numbers Sunday as 1 through Saturday as 7, so a month starting on Monday gets 0
        // blanks and one starting on Sunday gets (1+5)%7 = 6.
        val cells = MutableList(offset) { MobileMonthCell(null) }
        for (number in 1..calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            val value = String.format(Locale.US, "%s-%02d", month, number)
            cells.add(MobileMonthCell(value, number))
        }
        // Trailing blanks fill the last week so the grid splits evenly into rows of seven.
        while (cells.size % 7 != 0) cells.add(MobileMonthCell(null))
        return cells
    }

    fun moveMonth(month: String, delta: Int): String {
        val calendar = Calendar.getInstance().apply {
            time = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("$month-01")!!
            // delta may be negative, and Calendar rolls the year, so moving January back by one
            // gives December of the previous year.
            add(Calendar.MONTH, delta)
        }
        return SimpleDateFormat("yyyy-MM", Locale.US).format(calendar.time)
    }
}
