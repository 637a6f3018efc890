package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.network.ApiService
import com.almevio.android.ui.notifications.MobileNoticeRequests

import kotlin.jvm.internal.Ref

internal suspend fun writeUpdate(
    fields: JsonObject,
    row: MobileTaskRow,
    model: MobileWorkspaceViewModel,
    token: String,
    patch: UpdateTodoRequest,
    id: Int,
    syncEvent: Ref.ObjectRef<TimelineSyncEvent?>,
    pinnedApi: ApiService,
): List<MobileTodoWrite> {
    if (fields.has("taskDate") && !MobileWorkspaceRules.recurrenceTemplate(row.todo)) {
        return model.familyEngine(token)
            .execute(MobileWorkspaceEditWrites(id, fields))
    }

    if (!MobileTodoTimelineSyncRules.shouldAttachTimezone(patch.status)) {
        val response = pinnedApi.updateTodoFields(id, fields)
        // A failed response or a success flag that is not true ends the save as unconfirmed.
        if (!response.isSuccessful || response.body()?.success != true) {
            error("保存未确认，请刷新核对")
        }
        return listOf(MobileTodoWrite(id, fields, JsonObject()))
    }

    val remote = MobileNoticeRequests.library(token)
    val response = remote.put("todos/$id", fields)
    val result = response.body()
    if (!response.isSuccessful || libBool(result?.get("success")) != true) error("保存未确认，请刷新核对")
    // The caller reads the sync event through syncEvent, and a blank day is sent as null.
    syncEvent.element = MobileTodoTimelineSyncRules.parse(
        id,
        row.todo.title,
        row.day.ifBlank { null },
        result!!,
    )
    return listOf(MobileTodoWrite(id, fields, JsonObject()))
}
