/*
 * Moves a tag and its descendant paths from the archived list back into the active list, then
 * saves both together.
 */
package com.almevio.android.data.repository

suspend fun TagRepository.restoreTag(
    currentArchivedTags: List<String>,
    currentTags: List<String>,
    tagPath: String
): Result<Unit> {
    return try {
        val tagsToRestore = currentArchivedTags.filter { t ->
            t == tagPath || t.startsWith("$tagPath/")
        }
        val remainingArchived = currentArchivedTags.filter { t ->
            t != tagPath && !t.startsWith("$tagPath/")
        }
        // distinct stops paths that are already active from being listed twice.
        val newTags = (currentTags + tagsToRestore).distinct()
        saveCustomTagsList(newTags, remainingArchived)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
