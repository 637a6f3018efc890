package com.almevio.android.ui.workspace

import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.Todo
import java.util.UUID

object MobileTaskExtras {
    const val MAX_TAGS = 10
    const val MAX_TITLE = 500

    enum class Quadrant(
        val key: String,
        val title: String,
        val badge: String,
        val color: Long
    ) {
        /**
         * Entry order matters: quadrantOf indexes these entries by priority number.
         */
        HIGH("high", "重要紧急", "Q1", 0xFFE5484D),
        MID("mid", "重要不紧急", "Q2", 0xFF3E7BEA),
        LOW("low", "紧急不重要", "Q3", 0xFFD9820B),
        LATER("later", "不重要不紧急", "Q4", 0xFF8E8A82)
    }

    val priorityOptions = listOf(
        "none" to "默认",
        "high" to "重要紧急",
        "mid" to "重要不紧急",
        "low" to "紧急不重要",
        "later" to "不重要不紧急"
    )

    /**
     * Returns (isImportant, priority). For example, "high" gives (true, 1), and an unknown key
     * such as "none" gives (false, 3).
     */
    fun priorityPatch(key: String) = when (key) {
        "high" -> true to 1
        "mid" -> true to 3
        "low" -> false to 1
        "later" -> false to 2
        else -> false to 3
    }

    /**
     * Coercion keeps the index in range: a priority of 5 maps to LATER, and -1 maps to HIGH.
     */
    fun quadrantOf(todo: Todo) = Quadrant.entries[
        MobileWorkspaceRules.priority(todo).coerceIn(0, 3)
    ]

    fun buckets(
        rows: List<MobileTaskRow>,
        includeDone: Boolean
    ): Map<Quadrant, List<MobileTaskRow>> {
        val visible = rows.filter {
            includeDone || MobileWorkspaceRules.open(it.todo)
        }
        // Every quadrant appears as a key, with an empty list if no row falls into it.
        return Quadrant.entries.associateWith { group ->
            visible
                .filter { quadrantOf(it.todo) == group }
        }
    }

    fun dayLabel(day: String, today: String): String {
        val label = MobileTimelineExtras.fullDay(day)
        // The offsets are tried in order. If day is today plus 1, the label gets the tomorrow
        // prefix; days outside -1..1 get the plain label.
        val name = mapOf(-1 to "昨天", 0 to "今天", 1 to "明天")
            .entries
            .firstOrNull {
                MobileWorkspaceRules.addDays(
                    today,
                    it.key
                ) == day
            }
            ?.value
        return if (name == null) label else "$name · $label"
    }

    /**
     * "inbox" means no due date. "tomorrow" means today plus one day. Any other target uses the
     * viewed day if it is not blank, else today.
     */
    fun taskDate(
        target: String,
        today: String,
        viewDay: String?
    ) = when (target) {
        "inbox" -> null
        "tomorrow" -> MobileWorkspaceRules.addDays(today, 1)
        else -> viewDay?.takeIf { it.isNotBlank() } ?: today
    }

    fun lines(text: String) = text
        .split('\n')
        .map { it.trim() }
        .filter { it.isNotEmpty() }

    fun batchRequests(
        text: String,
        target: String,
        priority: String,
        today: String,
        viewDay: String?,
        knownTags: List<String>
    ): List<CreateTodoRequest> {
        val (important, priorityValue) = priorityPatch(priority)
        val dueDate = taskDate(
            target,
            today,
            viewDay
        )
        // Each non-empty trimmed line becomes one request with a fresh UUID clientReference.
        return lines(text).mapNotNull { input ->
            val parsed = MobileTaskTagRules.parse(
                input,
                knownTags
            )
            // If tag parsing leaves a blank title, the whole line is used, cut to 500 characters.
            val title = parsed.title
                .ifBlank { input }
                .trim()
                .take(MAX_TITLE)
            if (title.isEmpty()) {
                return@mapNotNull null
            }
            val tags = parsed.tags.take(MAX_TAGS)
            // The first tag is also the category; with no tags, both fields are null.
            CreateTodoRequest(
                title = title,
                tag = tags.firstOrNull(),
                tags = tags.ifEmpty { null },
                status = "pending",
                priority = priorityValue,
                isImportant = important,
                description = "",
                noteColor = "yellow",
                taskDate = dueDate,
                draftId = UUID.randomUUID().toString()
            )
        }
    }
}
