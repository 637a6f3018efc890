/*
 * Asks the server to rename a tag and turns the reply into a Result.
 */
package com.almevio.android.data.repository

import com.almevio.android.network.RenameTagRequest

suspend fun TagRepository.renameTag(
    oldName: String,
    newName: String
): Result<Unit> {
    return try {
        val response = apiService.renameTag(RenameTagRequest(oldName, newName))
        if (response.isSuccessful) {
            val body = response.body()
            // An HTTP success still fails unless the body reports success; a missing body also
            // fails.
            if (body?.success == true) Result.success(Unit)
            else Result.failure(Exception(body?.message ?: "重命名标签失败"))
        } else {
            Result.failure(Exception("网络错误: ${response.code()}"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
