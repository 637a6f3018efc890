/*
 * Turns a free-text time entry into one or more saved time records for the account that started
 * the save. The input is validated and parsed with TimeParser, the selected images are uploaded
 * (reusing URLs in recordPhotoCache), and the tags are merged. Then either one record is created,
 * or one record per split when the parsed entry crosses midnight. On success it saves new tags,
 * clears the photo cache, reloads the day and updates _uiState. `owner` is compared with
 * tokenManager.getToken() around every suspending step, so nothing is written to shared state once
 * the account has changed.
 */
package com.almevio.android.viewmodel

import android.content.Context
import android.net.Uri
import android.util.Log
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TimeParser
import java.util.concurrent.CancellationException

// Splits already saved for a cross-day entry that has not fully saved yet, so a retry skips them.
private val createdSplitKeys = mutableSetOf<String>()

suspend fun HomeViewModel.createRecordFromInput(
    inputText: String,
    date: String,
    selectedImages: List<Uri>,
    owner: String,
    context: Context,
    todoId: Int? = null,
    selectedTags: List<String> = emptyList(),
    rating: Int = 0
) {
    try {
        // 验证输入
        if (inputText.isBlank()) {
            // A blank input stops here, before the loading flag is set and before any upload or
            // parse happens.
            _uiState.value = _uiState.value.copy(isLoading = false, error = "请输入时间记录")
            return
        }
    
        // 开始加载状态
        _uiState.value = _uiState.value.copy(isLoading = true, error = null)
    
        // 解析时间输入
        Log.d("HomeViewModel", "Parsing input: $inputText")
        // The result supplies the content, parsed tags, start and end times and duration. For
        // cross-day entries it also supplies `splitRecords`.
        val parseResult = TimeParser.parseTimeInput(inputText, date)
    
        if (!parseResult.success) {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                error = parseResult.error ?: "时间格式错误"
            )
            return
        }
    
        // 上传图片
        val uploadedImageUrls = mutableListOf<String>()
        if (selectedImages.isNotEmpty()) {
            Log.d("HomeViewModel", "📤 开始上传 ${selectedImages.size} 张图片...")
            selectedImages.forEachIndexed { index, uri ->
                Log.d("HomeViewModel", "📤 上传第 ${index + 1}/${selectedImages.size} 张图片: $uri")
                // An account switch throws here. The catch block below then sees the token
                // mismatch and returns without touching the UI state.
                if (owner != tokenManager.getToken()) {
                    throw IllegalStateException("账号已切换，请返回后重新打开")
                }
                // The cache is keyed by the URI string. On a retry, only images that failed before
                // are sent again. For example, if image 2 of 3 failed, the next save uploads only
                // image 2.
                val imageUploadResult = recordPhotoCache[uri.toString()]?.let { Result.success(it) }
                    ?: recordRepository.uploadImage(context, uri)
                // 上传期间账号可能已切换
                if (owner != tokenManager.getToken()) {
                    throw IllegalStateException("账号已切换，请返回后重新打开")
                }
                // A failure is only logged here. The count check below is what blocks the save.
                imageUploadResult
                    .onSuccess { imageUrl ->
                        uploadedImageUrls.add(imageUrl)
                        recordPhotoCache[uri.toString()] = imageUrl
                        Log.d("HomeViewModel", "✅ 第 ${index + 1} 张图片上传成功: $imageUrl")
                    }
                    .onFailure { error ->
                        Log.e("HomeViewModel", "❌ 第 ${index + 1} 张图片上传失败: ${error.message}")
                    }
            }
            Log.d("HomeViewModel", "📤 图片上传完成: ${uploadedImageUrls.size}/${selectedImages.size} 成功")
        }
        if (owner != tokenManager.getToken()) {
            throw IllegalStateException("账号已切换，请返回后重新打开")
        }
        // For example, 2 of 3 uploaded gives a mismatch. The exception lands in the catch block as
        // a "创建记录失败" error, and no record is created.
        if (uploadedImageUrls.size != selectedImages.size) {
            throw IllegalStateException("部分图片未上传，记录尚未提交；草稿已保留，请重新保存。")
        }
    
        // 获取 todoTag
        val autoTag = todoId?.let { id ->
            _userTodos.value.find { it.id == id }?.tag?.takeIf { it.isNotBlank() }
        }
        val finalTags = (parseResult.tags + selectedTags + listOfNotNull(autoTag)).distinct()
        Log.d(
            "HomeViewModel",
            "Creating record: content=${parseResult.content}, tags=$finalTags, images=$uploadedImageUrls"
        )

        // A parse result with null content ends the function here.
        val content = parseResult.content ?: return

        // 检查是否跨天
        if (!parseResult.isCrossDay || parseResult.splitRecords == null) {
            // 单日记录：创建一条
            val timeRecord = TimeRecord(
                date = date,
                content = content,
                tags = finalTags,
                images = uploadedImageUrls,
                startTime = parseResult.startTime,
                endTime = parseResult.endTime,
                duration = parseResult.duration,
                todoId = todoId,
                rating = rating.takeIf { it > 0 }
            )

            // This creates a single record holding all the uploaded images.
            val createResult = recordRepository.createRecord(timeRecord)
    
            createResult
                .onSuccess { createdRecord ->
                    if (owner != tokenManager.getToken()) {
                        // If the account changed during the request, the created record is left as
                        // it is and no UI or tag state is updated.
                        return@onSuccess
                    }
                    Log.d("HomeViewModel", "✅ Record created successfully")
                    Log.d("HomeViewModel", "📋 Content: ${createdRecord.content}")
                    Log.d("HomeViewModel", "🏷️ Tags: ${createdRecord.tags}")
                    Log.d("HomeViewModel", "📷 Images: ${createdRecord.images?.joinToString(", ") ?: "无"}")
                    // 保存新标签到用户配置
                    val addedTags = authRepository.saveNewTags(finalTags)
                    // The cache only spans retries of one unsaved entry. After a save, the same
                    // URIs are uploaded fresh.
                    recordPhotoCache.clear()
            
                    // This reloads the entry's date so the new record appears.
                    loadTodayData(date)
            
                    // 刷新标签列表
                    if (addedTags > 0) {
                        // The tag list is reloaded only when `saveNewTags` reports that tags were
                        // added.
                        loadUserTags()
                    }
            
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isRecordCreated = true,
                        message = if (addedTags > 0) {
                            "记录已保存，并学习了 $addedTags 个新标签！"
                        } else {
                            "记录已保存"
                        }
                    )
                }
                .onFailure { error ->
                    Log.e("HomeViewModel", "Failed to create record: ${error.message}")
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = error.message
                    )
                }
        } else {
            // 跨天记录：拆分为多条
            Log.d("HomeViewModel", "⏰ 跨天记录，拆分为 ${parseResult.splitRecords.size} 条")

            // The loop does not stop at a failed split. Later splits are still sent, and only the
            // last error message is shown. Splits that were created stay created.
            var hasError = false
            var lastError: Throwable? = null
            parseResult.splitRecords.forEachIndexed { index, split ->
                if (owner != tokenManager.getToken()) {
                    throw IllegalStateException("账号已切换，请返回后重新打开")
                }
                // The first split uses `date`. Every later split uses the date returned by
                // getNextDay(date).
                val dayDate = if (index == 0) date else getNextDay(date)

                // Images are attached only to the first split, and every split shares the same
                // content and tags.
                val timeRecord = TimeRecord(
                    date = dayDate,
                    content = content,
                    tags = finalTags,
                    images = if (index == 0) uploadedImageUrls else emptyList(),
                    startTime = split.startTime,
                    endTime = split.endTime,
                    duration = split.duration,
                    todoId = todoId,
                    rating = rating.takeIf { it > 0 }
                )

                val splitKey = "$owner|$index|$dayDate|${split.startTime}|${split.endTime}|$content|$finalTags|${timeRecord.images}|$todoId|$rating"
                if (splitKey in createdSplitKeys) {
                    return@forEachIndexed
                }

                Log.d(
                    "HomeViewModel",
                    "📝 创建第 ${index + 1} 条: ${split.startTime} → ${split.endTime}"
                )

                val createResult = recordRepository.createRecord(timeRecord)
                createResult.onSuccess { createdSplitKeys.add(splitKey) }
                createResult.onFailure { error ->
                    hasError = true
                    lastError = error
                }
            }
    
            // A switch during the loop leaves the state untouched, including the loading flag.
            if (owner != tokenManager.getToken()) {
                return
            }
            if (hasError) {
                Log.e("HomeViewModel", "❌ 跨天记录创建失败: ${lastError?.message}")
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = lastError?.message
                )
            } else {
                // 保存新标签到用户配置
                val addedTags = authRepository.saveNewTags(finalTags)
                recordPhotoCache.clear()
                createdSplitKeys.clear()
        
                // Only the starting date is reloaded, not the following day.
                loadTodayData(date)
        
                // 刷新标签列表
                if (addedTags > 0) {
                    loadUserTags()
                }
        
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isRecordCreated = true,
                    message = if (addedTags > 0) {
                        "跨天记录已拆分保存，并学习了 $addedTags 个新标签！"
                    } else {
                        "跨天记录已自动拆分为 ${parseResult.splitRecords.size} 条"
                    }
                )
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so coroutine cancellation propagates instead of being shown as
        // an error.
        throw e
    } catch (e: Exception) {
        // This also catches the account-switch exceptions thrown above, which end silently here.
        if (owner != tokenManager.getToken()) {
            return
        }
        Log.e("HomeViewModel", "Error creating record", e)
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            error = "创建记录失败: ${e.message}"
        )
    }
}
