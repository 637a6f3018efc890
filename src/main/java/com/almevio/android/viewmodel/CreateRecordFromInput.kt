/*
 * Turns one line of typed time-record text into saved records for a given date, as an extension of
 * HomeViewModel that runs in its coroutine scope. TimeParser parses the text first, so a format
 * error is reported without any network call. Only then are the selected images uploaded one by
 * one, tags merged from three sources, and one record (or several for a cross-day entry) sent to
 * recordRepository. Results flow back through _uiState: isLoading is raised before parsing and
 * cleared when a save succeeds or an error is shown. After a successful save, new tags are stored,
 * today's data is reloaded, and user tags are reloaded when the tag count is above zero.
 */
package com.almevio.android.viewmodel

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TimeParser
import kotlinx.coroutines.launch

/**
 * CreateRecordFromInput.kt
 * 从输入创建记录
 *
 * 【功能】
 * 解析用户输入的时间文本，提取时间、内容、标签，创建时间记录：
 * - 时间解析: 由 TimeParser 完成，跨天记录会被拆分为多条
 * - 图片上传: 依次上传所选图片，上传失败的图片会被跳过
 * - 标签管理: 保存新标签，有新标签时重新加载用户标签
 *
 * 【特色功能】
 * - 解析失败时直接返回，不上传图片也不创建记录
 * - 标签: 从输入文本、待办事项、手动选择三个来源收集标签
 */
fun HomeViewModel.createRecordFromInput(
    inputText: String,
    date: String,
    selectedImages: List<Uri>,
    context: Context,
    todoId: Int? = null,
    selectedTags: List<String> = emptyList(),
    rating: Int = 0
) {
    // Work runs in viewModelScope, so the caller returns at once and the job ends with the
    // ViewModel.
    viewModelScope.launch {
        try {
            // 验证输入不为空
            if (inputText.isBlank()) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = "请输入时间记录"
                )
                // Returning here leaves isLoading untouched, since it has not been raised yet.
                return@launch
            }

            // ✅ 先解析输入，验证格式正确性，失败时不发送网络请求
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            Log.d("HomeViewModel", "Parsing input: $inputText")

            // The date is passed along with the text, so the parser result carries times for that
            // day.
            val parseResult = TimeParser.parseTimeInput(inputText, date)

            if (!parseResult.success) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = parseResult.error ?: "时间格式错误"
                )
                // Nothing has been uploaded at this point, so bad input costs no server work.
                return@launch
            }

            // ✅ 解析成功后再上传图片
            val uploadedImageUrls = mutableListOf<String>()
            if (selectedImages.isNotEmpty()) {
                Log.d("HomeViewModel", "📤 开始上传 ${selectedImages.size} 张图片...")
                // Uploads run in sequence, and a failed image is only logged and skipped. With
                // three images where the second fails, two URLs remain and the summary log reads
                // 2/3.
                selectedImages.forEachIndexed { index, uri ->
                    Log.d("HomeViewModel", "📤 上传第 ${index + 1}/${selectedImages.size} 张图片: $uri")
                    recordRepository.uploadImage(context, uri).fold(
                        onSuccess = { url ->
                            uploadedImageUrls.add(url)
                            Log.d("HomeViewModel", "✅ 第 ${index + 1} 张图片上传成功: $url")
                        },
                        onFailure = { error ->
                            Log.e("HomeViewModel", "❌ 第 ${index + 1} 张图片上传失败: ${error.message}")
                        }
                    )
                }
                Log.d("HomeViewModel", "📤 图片上传完成: ${uploadedImageUrls.size}/${selectedImages.size} 成功")
            }

            // 收集待办标签
            val todoTag: String? = if (todoId != null) {
                val todo = _userTodos.value.find { it.id == todoId }
                todo?.tag?.takeIf { it.isNotBlank() }
            } else null

            // 合并所有标签：解析出的 + 手动选择的 + 待办事项标签
            val allTags = (parseResult.tags + selectedTags + listOfNotNull(todoTag)).distinct()
            Log.d("HomeViewModel", "Creating record: content=${parseResult.content}, tags=$allTags, images=$uploadedImageUrls")

            // Ensure content is not null
            val content = parseResult.content ?: return@launch

            // Handle cross-day records
            if (parseResult.isCrossDay && parseResult.splitRecords != null) {
                Log.d("HomeViewModel", "⏰ 跨天记录，拆分为 ${parseResult.splitRecords.size} 条")

                // Only the latest failure is kept, and every split record is still attempted after
                // an earlier one fails.
                var lastError: Throwable? = null

                // Index 0 uses the given date; every later index uses getNextDay(date), so all
                // pieces after the first share the same next day.
                parseResult.splitRecords.forEachIndexed { index, splitRecord ->
                    // The first split record uses the given date, all later ones the next day
                    val splitDate = if (index == 0) date else getNextDay(date)

                    // Uploaded images go on the first piece only. A rating of 0 or below is stored
                    // as null, so 4 stays 4 and 0 means no rating.
                    val record = TimeRecord(
                        date = splitDate,
                        content = content,
                        tags = allTags,
                        images = if (index == 0) uploadedImageUrls else emptyList(), // Only first record has images
                        startTime = splitRecord.startTime,
                        endTime = splitRecord.endTime,
                        duration = splitRecord.duration,
                        rating = if (rating > 0) rating else null,
                        todoId = todoId
                    )

                    Log.d("HomeViewModel", "📝 创建第 ${index + 1} 条: ${splitRecord.startTime} → ${splitRecord.endTime}")

                    recordRepository.createRecord(record).onFailure { error ->
                        lastError = error
                    }
                }

                // If any piece failed, its error is shown and tag saving and reloading are
                // skipped. Pieces that were already created are not removed.
                lastError?.let { error ->
                    Log.e("HomeViewModel", "❌ 跨天记录创建失败: ${error.message}")
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = error.message
                    )
                } ?: run {
                    // The returned count decides both the success message and whether loadUserTags
                    // runs.
                    val newTagsCount = authRepository.saveNewTags(allTags)
                    // Reloading the day after saving lets the screen pick up the newly created
                    // records.
                    loadTodayData(date)
                    if (newTagsCount > 0) loadUserTags()

                    val successMsg = if (newTagsCount > 0) {
                        "跨天记录已拆分保存，并学习了 $newTagsCount 个新标签！"
                    } else {
                        "跨天记录已自动拆分为 ${parseResult.splitRecords.size} 条"
                    }

                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = successMsg,
                        showSuccess = true
                    )
                }
            } else {
                // Normal single record
                val record = TimeRecord(
                    date = date,
                    content = content,
                    tags = allTags,
                    images = uploadedImageUrls,
                    startTime = parseResult.startTime,
                    endTime = parseResult.endTime,
                    duration = parseResult.duration,
                    rating = if (rating > 0) rating else null,
                    todoId = todoId
                )

                // On this path every field comes straight from parseResult, and all uploaded
                // images attach to the single record.
                recordRepository.createRecord(record).fold(
                    onSuccess = { createdRecord ->
                        Log.d("HomeViewModel", "✅ Record created successfully")
                        Log.d("HomeViewModel", "📋 Content: ${createdRecord.content}")
                        Log.d("HomeViewModel", "🏷️ Tags: ${createdRecord.tags}")
                        Log.d("HomeViewModel", "📷 Images: ${createdRecord.images?.joinToString(", ") ?: "无"}")

                        // 保存新标签并学习
                        val newTagsCount = authRepository.saveNewTags(allTags)

                        // Reload today's data
                        loadTodayData(date)
                        if (newTagsCount > 0) loadUserTags()

                        val successMsg = if (newTagsCount > 0) {
                            "记录已保存，并学习了 $newTagsCount 个新标签！"
                        } else {
                            "记录已保存"
                        }

                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            successMessage = successMsg,
                            showSuccess = true
                        )
                    },
                    onFailure = { error ->
                        Log.e("HomeViewModel", "Failed to create record: ${error.message}")
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            errorMessage = error.message
                        )
                    }
                )
            }
        } catch (e: Exception) {
            // Exceptions from any step above, including parsing, upload, tag saving and reloading,
            // end here; isLoading is cleared and the message is prefixed.
            Log.e("HomeViewModel", "Error creating record", e)
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMessage = "创建记录失败: ${e.message}"
            )
        }
    }
}
