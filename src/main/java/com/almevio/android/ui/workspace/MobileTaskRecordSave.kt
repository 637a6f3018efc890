package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.CreateRecordRequest
import com.almevio.android.network.ApiService
import com.almevio.android.utils.TokenManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal suspend fun saveRecord(
    api: ApiService,
    from: Date,
    to: Date,
    row: MobileTaskRow,
    token: String,
    tokens: TokenManager,
    onSuccess: () -> Unit,
    contentDelegate: MutableState<String>,
    errorDelegate: MutableState<String>,
    busyDelegate: MutableState<Boolean>
) {
    try {
        // XXX writes the zone offset with a colon, such as +08:00, or Z when the offset is zero.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
        val response = api.createLinkedRecord(CreateRecordRequest(
            startTime = format.format(from), endTime = format.format(to),
            content = contentDelegate.value.trim(), secondTags = row.todo.recordingTags, linkedTodoId = row.todo.id
        ))
        val created = response.body()?.data?.record
        check(response.isSuccessful && response.body()?.success == true && created?.todoId == row.todo.id)
        if (token == tokens.token) onSuccess()
    } catch (_: Exception) {
        if (token == tokens.token) errorDelegate.value = "记录没有保存成功，输入已保留。"
    } finally {
        // Busy is cleared on every path, including when the session has changed.
        busyDelegate.value = false
    }
}
