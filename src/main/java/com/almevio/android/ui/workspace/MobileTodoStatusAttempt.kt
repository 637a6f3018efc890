/*
 * Writes status fields only while owner and key still match the request, and reports success only
 * if both still match after the write finishes.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

/**
 * 创建后初始状态只有在成功返回且当前 owner/key 仍一致时，才算已保存。
 */
object MobileTodoStatusAttempt {
    suspend fun run(
        request: MobileTodoStatusRequest,
        owner: () -> String?,
        current: () -> String?,
        write: suspend (JsonObject) -> Unit,
    ): Boolean {
        if (owner() != request.owner || current() != request.key) return false
        write(request.fields())
        return owner() == request.owner && current() == request.key
    }
}
