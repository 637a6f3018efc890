/*
 * Moves a tag and every descendant path into the archived list, then saves both lists in one
 * update.
 */
package com.almevio.android.data.repository

suspend fun TagRepository.archiveTag(
    currentTags: List<String>,
    currentArchivedTags: List<String>,
    tagPath: String
): Result<Unit> {
    return try {
        // The check uses a trailing slash, so archiving "a" takes "a/b" but not "ab".
        val tagsToArchive = currentTags.filter { t ->
            t == tagPath || t.startsWith("$tagPath/")
        }
        val remainingTags = currentTags.filter { t ->
            t != tagPath && !t.startsWith("$tagPath/")
        }
        val newArchivedTags = (currentArchivedTags + tagsToArchive).distinct()
        saveCustomTagsList(remainingTags, newArchivedTags)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
