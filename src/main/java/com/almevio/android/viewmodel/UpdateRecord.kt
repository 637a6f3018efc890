/*
 * Updates an existing time record from edited text by parsing it into times, content and tags,
 * falling back to the record's original start and end times when parsing fails. It then uploads
 * any newly selected images and saves the merged record through recordRepository. Progress and
 * outcome reach the UI through _uiState's isSaving, errorMessage and successMessage. After a
 * successful save it stores the tags via authRepository, reloads the day's data, and reloads user
 * tags when new ones were counted.
 */
package com.almevio.android.viewmodel

import android.content.Context
import android.net.Uri
import android.util.Log
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TimeParser

/**
 * 更新时间记录
 */
suspend fun HomeViewModel.updateRecord(
    inputText: String,
    recordId: Int,
    date: String,
    fallbackStartTime: String?,
    fallbackEndTime: String?,
    existingImagePaths: List<String>,
    selectedImages: List<Uri>,
    context: Context,
    todoId: Int?,
    selectedTags: List<String>,
    rating: Int
) {
    try {
        // Blank input returns before isSaving is set, so there is no saving flag to clear.
        if (inputText.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "请输入时间记录")
            return
        }

        _uiState.value = _uiState.value.copy(isSaving = true, errorMessage = null)
        Log.d("HomeViewModel", "Updating record: $recordId")

        var parseResult = TimeParser.parseTimeInput(inputText, date)

        // The fallback applies only when both original times are present, and it leaves duration
        // null.
        if (!parseResult.success && fallbackStartTime != null && fallbackEndTime != null) {
            Log.d("HomeViewModel", "⚠️ Time parse failed, using fallback times from original record")
            val parsedTags = TimeParser.extractTags(inputText)
            // Strips #tags made of Chinese characters, word characters or slashes, so "读书 #阅读"
            // gives "读书", while "#阅读" alone leaves nothing and keeps the whole trimmed input.
            val content = inputText.replace(Regex("#[\\u4e00-\\u9fa5\\w/]+"), "").trim().ifEmpty { inputText.trim() }

            parseResult = TimeParser.ParseResult(
                success = true,
                startTime = fallbackStartTime,
                endTime = fallbackEndTime,
                content = content,
                tags = parsedTags,
                duration = null
            )
        }

        if (!parseResult.success) {
            _uiState.value = _uiState.value.copy(
                isSaving = false,
                errorMessage = parseResult.error ?: "时间格式错误"
            )
            return
        }

        // Existing paths come first and new uploads follow in selection order, but a failed upload
        // is only logged, so the record saves without that image.
        val imagePaths = mutableListOf<String>()
        imagePaths.addAll(existingImagePaths)

        if (selectedImages.isNotEmpty()) {
            Log.d("HomeViewModel", "📤 开始上传 ${selectedImages.size} 张新图片...")

            selectedImages.forEachIndexed { index, uri ->
                recordRepository.uploadImage(context, uri)
                    .onSuccess { fileName -> imagePaths.add(fileName); Log.d("HomeViewModel", "✅ 第 ${index + 1} 张图片上传成功: $fileName") }
                    .onFailure { e -> Log.e("HomeViewModel", "❌ 第 ${index + 1} 张图片上传失败: ${e.message}") }
            }
        }

        val selectedTodo = if (todoId != null) {
            _userTodos.value.find { it.id == todoId }
        } else null

        val allTags = (parseResult.tags + selectedTags + listOfNotNull(selectedTodo?.tag?.takeIf { it.isNotBlank() })).distinct()

        // A rating of 0 or below is stored as null.
        val record = TimeRecord(
            id = recordId,
            date = date,
            content = parseResult.content ?: return,
            tags = allTags,
            startTime = parseResult.startTime,
            endTime = parseResult.endTime,
            duration = parseResult.duration,
            images = imagePaths,
            rating = if (rating > 0) rating else null,
            todo = todoId
        )

        // The return inside onFailure leaves updateRecord itself, so the tag saving and reloads
        // below run only after a successful update.
        recordRepository.updateRecord(recordId, record)
            .onSuccess { Log.d("HomeViewModel", "✅ Record updated successfully: $recordId") }
            .onFailure { e ->
                Log.e("HomeViewModel", "Failed to update record: ${e.message}")
                _uiState.value = _uiState.value.copy(isSaving = false, errorMessage = e.message)
                return
            }

        // Reloads the user tag list only when saveNewTags reports a count above zero.
        val specificTagsCollected = authRepository.saveNewTags(allTags)
        loadTodayData(date)
        if (specificTagsCollected > 0) {
            loadUserTags()
        }

        val successMsgSuffix = if (specificTagsCollected > 0) "，并学习了 $specificTagsCollected 个新标签！" else ""
        _uiState.value = _uiState.value.copy(
            isSaving = false,
            successMessage = "记录已更新$successMsgSuffix"
        )

    } catch (e: Exception) {
        // Any exception, including one thrown by an upload or a repository call, clears isSaving
        // and shows its message.
        Log.e("HomeViewModel", "Error updating record", e)
        _uiState.value = _uiState.value.copy(
            isSaving = false,
            errorMessage = "更新记录失败: ${e.message}"
        )
    }
}
