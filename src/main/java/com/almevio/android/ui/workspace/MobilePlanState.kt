/*
 * Holds the immutable state of the day planner and derives its views on every read: the selected
 * task, the filtered candidates, the queue of ranges to save and a validation message. Derived
 * values are recomputed from the fields, so a copy with changed fields always yields matching
 * views.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

data class MobilePlanState(
    val day: String,
    val tasks: List<Todo> = emptyList(),
    val blocks: List<MobilePlanBlock> = emptyList(),
    val loaded: Boolean = false,
    val loading: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,
    val notice: String = "",
    val recordNotice: String = "",
    val source: String = "day",
    val query: String = "",
    val showSubtasks: Boolean = false,
    val selectedId: Int? = null,
    val draft: MobilePlanRange? = null,
    val pending: List<MobilePlanRange> = emptyList(),
    val editing: MobilePlanBlock? = null,
    val editingIndex: Int? = null,
) {
    val selected: Todo?
        get() = tasks.find { t -> t.id == selectedId }

    val candidateEntries: List<MobilePlanCandidate>
        get() = MobilePlanRules.candidateEntries(tasks, day, blocks, source, query, showSubtasks)

    val candidates: List<Todo>
        get() = candidateEntries.map { item -> item.task }

    // The draft replaces the pending range at editingIndex when valid, otherwise it is appended.
    val queue: List<MobilePlanRange>
        get() {
            // With no draft, the queue is just the pending ranges.
            val current = draft ?: return pending
            // Editing an existing block queues only the draft and drops the pending ranges.
            if (editing != null) return listOf(current)
            val out = pending.toMutableList()
            // For pending [A, B] and editingIndex 1, the queue is [A, draft]; with editingIndex 5,
            // it is [A, B, draft].
            if (editingIndex != null && out.indices.contains(editingIndex)) {
                out[editingIndex] = current
            } else {
                out.add(current)
            }
            return out
        }

    val draftError: String?
        get() =
            runCatching {
                queue.forEach { item -> MobilePlanRules.payload(day, item) }
                if (editing == null) {
                    val rows = queue
                    rows.forEachIndexed { index, item ->
                        rows.take(index).forEach { other ->
                            require(!MobilePlanRules.overlaps(other, item)) { "和已选的另一段重叠，请调整" }
                        }
                    }
                }
            }.exceptionOrNull()?.message

    // The task detail row of a block's task.
    fun taskRow(id: Int): MobileTaskRow? = tasks.find { it.id == id }?.let { MobileTaskRow(it, day) }

    val ready: Boolean
        get() = loaded && !loading && !saving && error == null
}
