/*
 * Sends the whole tag list, plus the archived list when one is given, in one server update and
 * returns the outcome as a Result.
 */
package com.almevio.android.data.repository

import com.almevio.android.network.CustomTagsSettings
import com.almevio.android.network.UpdateCustomTagsRequest

suspend fun TagRepository.saveCustomTagsList(
    tags: List<String>,
    archivedTags: List<String>? = null
): Result<Unit> {
    return try {
        val response = apiService.updateCustomTags(
            UpdateCustomTagsRequest(
                CustomTagsSettings(tags, archivedTags)
            )
        )
        // Success needs both an HTTP success and a body flagged as success.
        if (response.isSuccessful && response.body()?.success == true) {
            Result.success(Unit)
        } else {
            Result.failure(Exception(response.body()?.message ?: "更新标签列表失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
