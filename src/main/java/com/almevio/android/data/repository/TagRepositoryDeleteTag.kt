package com.almevio.android.data.repository

suspend fun TagRepository.deleteTag(
    currentTags: List<String>,
    tagPath: String
): Result<Unit> {
    return try {
        val updatedTags = currentTags.filter { t ->
            t != tagPath && !t.startsWith("$tagPath/")
        }
        val result = saveCustomTagsList(updatedTags)
        // The list is saved first; the colour is touched only after that succeeds.
        if (result.isFailure) return result
        try {
            // Only this exact path's colour is removed, not its descendants'.
            apiService.deleteTagColor(tagPath)
        } catch (ignored: Exception) {
            // Removing the tag colour is best effort; the tag itself is already deleted
        }
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
