/*
 * Stand-in for the device's calendar provider (CalendarContract, authority com.android.calendar),
 * which Robolectric does not have: calendars and events held in memory as rows of columns, with
 * query, insert, update and delete by table or by id. Selections are the small SQL the app writes
 * (=, >=, <=, IN, LIKE, AND, OR, parentheses, ? arguments). Register it for a test with [install].
 */
package com.almevio.stub

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import org.robolectric.Robolectric

class CalendarProviderStandIn : ContentProvider() {
    val calendars = mutableListOf<MutableMap<String, Any?>>()
    val events = mutableListOf<MutableMap<String, Any?>>()
    private var lastId = 0L

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    /** Adds a device calendar (owner access) and answers its id. */
    fun addCalendar(name: String, account: String): Long =
        ContentUris.parseId(insert(CalendarContract.Calendars.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name)
            put(CalendarContract.Calendars.ACCOUNT_NAME, account)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
        })!!)

    /** Adds an event to [calendarId] and answers its id. */
    fun addEvent(calendarId: Long, title: String, start: Long, end: Long): Long =
        ContentUris.parseId(insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DTSTART, start)
            put(CalendarContract.Events.DTEND, end)
        })!!)

    /**
     * Only the calendars and events tables are served. Any other path, such as the Instances table
     * of the real calendar provider, throws IllegalArgumentException.
     */
    private fun table(uri: Uri) = when (uri.pathSegments.firstOrNull()) {
        "calendars" -> calendars
        "events" -> events
        else -> throw IllegalArgumentException("unknown uri $uri")
    }

    private fun matching(uri: Uri, selection: String?, args: Array<out String>?): List<MutableMap<String, Any?>> {
        val id = uri.pathSegments.getOrNull(1)?.toLong()
        val predicate = Selection(selection, args).parse()
        return table(uri).filter { row -> (id == null || row["_id"] == id) && predicate(row) }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        var rows = matching(uri, selection, args)
        // The sort order takes one column and an optional DESC, unlike the full SQL ORDER BY of
        // the real provider.
        sortOrder?.split(" ")?.let { parts ->
            val column = parts[0]
            rows = rows.sortedWith(compareBy { it[column] as? Comparable<Any> })
            if (parts.getOrNull(1).equals("DESC", ignoreCase = true)) rows = rows.reversed()
        }
        // Event rows hold only their own columns. The real events view also answers calendar
        // columns such as the access level. Here those come back null, as does any unknown
        // projected column, which SQLite would reject.
        val columns = projection ?: rows.flatMap { it.keys }.distinct().toTypedArray()
        return MatrixCursor(columns).apply { rows.forEach { row -> addRow(columns.map { row[it] }) } }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = mutableMapOf<String, Any?>("_id" to ++lastId)
        if (table(uri) === events) row[CalendarContract.Events.DELETED] = 0
        values?.keySet()?.forEach { row[it] = values.get(it) }
        table(uri) += row
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), lastId)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val rows = matching(uri, selection, args)
        rows.forEach { row -> values?.keySet()?.forEach { row[it] = values.get(it) } }
        return rows.size
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val rows = matching(uri, selection, args)
        table(uri).removeAll { row -> rows.any { it === row } }
        return rows.size
    }

    /** A selection parsed once into a row predicate; ? takes the next argument. */
    private class Selection(text: String?, private val args: Array<out String>?) {
        private val tokens = Regex("""\?|\(|\)|,|>=|<=|!=|=|<|>|'[^']*'|[A-Za-z_][A-Za-z0-9_.]*|-?[0-9]+""")
            .findAll(text.orEmpty()).map { it.value }.toList()
        private var at = 0
        private var arg = 0

        fun parse(): (Map<String, Any?>) -> Boolean = if (tokens.isEmpty()) { _ -> true } else or()

        private fun next() = tokens[at++]
        private fun peek(word: String) = tokens.getOrNull(at)?.equals(word, ignoreCase = true) == true

        private fun or(): (Map<String, Any?>) -> Boolean {
            var left = and()
            while (peek("OR")) { next(); val l = left; val r = and(); left = { l(it) || r(it) } }
            return left
        }

        private fun and(): (Map<String, Any?>) -> Boolean {
            var left = factor()
            while (peek("AND")) { next(); val l = left; val r = factor(); left = { l(it) && r(it) } }
            return left
        }

        private fun value(): String? = when (val token = next()) {
            "?" -> args?.get(arg++)
            else -> token.trim('\'')
        }

        private fun factor(): (Map<String, Any?>) -> Boolean {
            if (peek("(")) { next(); return or().also { next() } }
            val column = next()
            val op = next().uppercase()
            if (op == "IN") {
                next()
                val values = mutableListOf<String?>()
                do { values += value() } while (next() == ",")
                return { row -> values.any { compare(row[column], it) == 0 } }
            }
            val operand = value()
            // A null column matches != here, since compare answers null, while in SQLite NULL != x
            // is not true. LIKE treats only % as a wildcard, not _.
            return when (op) {
                "=" -> { row -> compare(row[column], operand) == 0 }
                "!=" -> { row -> compare(row[column], operand) != 0 }
                ">=" -> { row -> compare(row[column], operand)?.let { it >= 0 } == true }
                "<=" -> { row -> compare(row[column], operand)?.let { it <= 0 } == true }
                ">" -> { row -> compare(row[column], operand)?.let { it > 0 } == true }
                "<" -> { row -> compare(row[column], operand)?.let { it < 0 } == true }
                "LIKE" -> {
                    val pattern = Regex(operand.orEmpty().split('%').joinToString(".*") { Regex.escape(it) }, RegexOption.IGNORE_CASE)
                    ({ row -> row[column]?.toString()?.let(pattern::matches) == true })
                }
                else -> throw IllegalArgumentException("unsupported selection at $op")
            }
        }

        /** Numbers compare as numbers, other values as text; null matches nothing. */
        private fun compare(value: Any?, operand: String?): Int? {
            if (value == null || operand == null) return null
            val a = value.toString().toDoubleOrNull()
            val b = operand.toDoubleOrNull()
            return if (a != null && b != null) a.compareTo(b) else value.toString().compareTo(operand)
        }
    }

    companion object {
        /** Registers a fresh stand-in under the calendar authority for the running test. */
        fun install(): CalendarProviderStandIn =
            Robolectric.buildContentProvider(CalendarProviderStandIn::class.java).create(CalendarContract.AUTHORITY).get()
    }
}
