/*
 * Appends a tag path and saves the list, rejecting an exact duplicate before any network call.
 */
package com.almevio.android.data.repository

suspend fun TagRepository.addTag(
    currentTags: List<String>,
    newTagPath: String
): Result<Unit> {
    if (currentTags.contains(newTagPath)) {
        return Result.failure(Exception("标签「$newTagPath」已存在"))
    }
    return saveCustomTagsList(currentTags + newTagPath)
}
