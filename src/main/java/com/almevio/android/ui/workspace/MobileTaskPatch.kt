package com.almevio.android.ui.workspace

import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.almevio.android.data.model.UpdateTodoRequest

object MobileTaskPatch {
    fun fields(
        row: MobileTaskRow,
        request: UpdateTodoRequest,
        partialEdit: Boolean = false
    ): JsonObject {
        val fields = Gson().toJsonTree(request).asJsonObject
        if (MobileWorkspaceRules.recurrenceTemplate(row.todo)) {
            // check throws IllegalStateException with the refresh message unless day is four, two
            // and two digits joined by hyphens.
            check(row.day.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) {
                "重复任务缺少操作日期，请刷新"
            }
            fields.addProperty("viewDate", row.day)
        } else {
            fields.remove("viewDate")
        }

        // Gson leaves out null fields, so only full edits (title set, partialEdit false) add
        // explicit nulls and defaults that clear missing values.
        if (request.title != null && !partialEdit) {
            if (request.taskDate == null) {
                listOf("taskDate", "plannedStartTime", "plannedEndTime", "scheduledTime").forEach {
                    fields.add(it, JsonNull.INSTANCE)
                }
            }
            if (request.replaceSchedule) {
                fields.addProperty("priority", request.priority ?: 3)
                fields.addProperty("isImportant", request.isImportant ?: false)
                fields.addProperty("estimatedTime", request.estimatedTime ?: 0.0)
                if (request.isRecurring == true && request.repeatEndDate == null) {
                    fields.add("repeatEndDate", JsonNull.INSTANCE)
                }
            }
            fields.addProperty("description", request.description ?: "")
            fields.addProperty("tag", request.tag ?: "")
            val tags = if (request.replaceTags) {
                request.tags ?: emptyList()
            } else {
                val tagUnchanged = (request.tag ?: "") == (row.todo.effectiveTag ?: "")
                if (tagUnchanged) row.todo.tags ?: request.tags ?: emptyList() else request.tags ?: emptyList()
            }
            fields.add("tags", Gson().toJsonTree(tags))
        }
        // A clear flag or an empty string sends null for that time.
        if (request.clearRemindAt || request.remindAt == "") fields.add("remindAt", JsonNull.INSTANCE)
        if (request.clearInboxSnoozedUntil || request.inboxSnoozedUntil == "") fields.add("inboxSnoozedUntil", JsonNull.INSTANCE)
        return fields
    }
}
