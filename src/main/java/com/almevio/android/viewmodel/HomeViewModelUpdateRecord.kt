/*
 * Updates an existing time record from edited input text. It validates the text and parses it with
 * TimeParser, falling back to the record's original start and end times when parsing fails. It
 * then uploads newly selected images, merges tags, and sends the record through
 * recordRepository.updateRecord. Progress and errors are reported through _uiState. The owner
 * value is compared with tokenManager.getToken() before, during and after uploads, so results are
 * not applied once the account has switched.
 */
package com.almevio.android.viewmodel

import android.content.Context
import android.net.Uri
import android.util.Log
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TimeParser
import java.util.concurrent.CancellationException

/**
 * 更新时间记录
 */
internal suspend fun HomeViewModel.updateRecordInternal(
        inputText: String,
        recordId: Int,
        date: String,
        fallbackStartTime: String?,
        fallbackEndTime: String?,
        existingImagePaths: List<String>,
        selectedImages: List<Uri>,
        context: Context,
        owner: String,
        todoId: Int?,
        selectedTags: List<String>,
        rating: Int,
        onUpdated: () -> Unit
    ) {
        try {
            // Blank input is rejected before the loading flag is set, so no parse or upload is
            // attempted.
            if (inputText.isBlank()) {
                _uiState.value =
                    _uiState.value.copy(
                        isLoading = false,
                        error = "请输入时间记录"
                    )
                return
            }

            _uiState.value =
                _uiState.value.copy(
                    isLoading = true,
                    error = null
                )

            Log.d("HomeViewModel", "Updating record: $recordId")

            // 使用 TimeParser 解析输入
            val parseResult = TimeParser.parseTimeInput(inputText, date)

            // ⚠️ 回退逻辑：如果解析失败但有原始时间，使用原始时间
            val finalParseResult =
                if (!parseResult.success && fallbackStartTime != null && fallbackEndTime != null) {
                    // The fallback applies only when both original times are non-null, and its
                    // duration is null. The content is the text with every '#' run of CJK
                    // characters, word characters or '/' removed. For example, "读书 #学习" gives
                    // content "读书", with tags taken from extractTags. Input that is only "#学习"
                    // strips to empty, so the trimmed original text is kept as the content.
                    Log.d("HomeViewModel", "⚠️ Time parse failed, using fallback times from original record")
                    // 提取标签
                    val extractedTags = TimeParser.extractTags(inputText)

                    // 提取正文（移除标签）
                    val extractedContent = inputText.replace(Regex("#[\\u4e00-\\u9fa5\\w/]+"), "").trim()

                    TimeParser.ParseResult(
                        success = true,
                        startTime = fallbackStartTime,
                        endTime = fallbackEndTime,
                        duration = null,
                        content = extractedContent.ifEmpty { inputText.trim() },  // 如果移除标签后为空，使用原文
                        tags = extractedTags
                    )
                } else {
                    parseResult
                }

            // This is reached when parsing failed and no complete fallback existed; the parser's
            // own error message is preferred over the generic one.
            if (!finalParseResult.success) {
                _uiState.value =
                    _uiState.value.copy(
                        isLoading = false,
                        error = finalParseResult.error ?: "时间格式错误"
                    )
                return
            }

            // 处理新添加的图片
            val imagePaths = ArrayList(existingImagePaths)

            // imagePaths starts as a copy of the existing paths, and new server paths are appended
            // in selection order.
            if (selectedImages.isNotEmpty()) {
                Log.d("HomeViewModel", "📤 开始上传 ${selectedImages.size} 张新图片...")

                for ((index, imageUri) in selectedImages.withIndex()) {
                    // The account check runs before each image, so a switch stops the loop before
                    // the next upload starts.
                    if (owner != tokenManager.getToken()) {
                        throw IllegalStateException("账号已切换，请返回后重新打开")
                    }
                    // 优先使用缓存的服务器路径
                    val cachedPath = recordPhotoCache[imageUri.toString()]

                    // A URI already uploaded in an earlier attempt reuses its cached server path
                    // instead of being uploaded again.
                    val uploadResult = if (cachedPath != null) {
                        Result.success(cachedPath)
                    } else {
                        recordRepository.uploadImage(context, imageUri)
                    }
                    // 上传期间账号可能已切换
                    if (owner != tokenManager.getToken()) {
                        throw IllegalStateException("账号已切换，请返回后重新打开")
                    }
                    uploadResult.onSuccess { serverPath ->
                        imagePaths.add(serverPath)
                        recordPhotoCache[imageUri.toString()] = serverPath
                        Log.d("HomeViewModel", "✅ 第 ${index + 1} 张图片上传成功: $serverPath")
                    }
                    // A failed upload is only logged and the loop continues. The missing path is
                    // caught by the count check below.
                    uploadResult.onFailure { error ->
                        Log.e("HomeViewModel", "❌ 第 ${index + 1} 张图片上传失败: ${error.message}")
                    }
                }
            }

            if (owner != tokenManager.getToken()) {
                throw IllegalStateException("账号已切换，请返回后重新打开")
            }
            // Each successful image adds exactly one path. With 2 existing and 3 selected images,
            // 5 paths are required; one failure leaves 4 and throws into the catch below. The
            // successful uploads stay in recordPhotoCache for the next save.
            if (imagePaths.size != existingImagePaths.size + selectedImages.size) {
                throw IllegalStateException("部分图片未上传，修改尚未提交；原图文草稿已保留，请重新保存。")
            }

            // 关联待办的标签
            val linkedTodoTag =
                todoId?.let { id ->
                    _userTodos.value
                        .find { it.id == id }
                        ?.tag
                        ?.takeIf { it.isNotBlank() }
                }

            val finalTags = (finalParseResult.tags + selectedTags + listOfNotNull(linkedTodoTag)).distinct()

            // 创建更新的 TimeRecord
            val timeRecord =
                TimeRecord(
                    id = recordId,
                    date = date,
                    content = finalParseResult.content ?: return,
                    tags = finalTags,
                    images = imagePaths,
                    startTime = finalParseResult.startTime,
                    endTime = finalParseResult.endTime,
                    duration = finalParseResult.duration,
                    rating = if (rating > 0) rating else null,
                    todoId = todoId
                )

            // The record built above stores a rating of zero or less as null.
            val result = recordRepository.updateRecord(recordId, timeRecord)

            result
                .onSuccess {
                    Log.d("HomeViewModel", "✅ Record updated successfully: $recordId")
                    // New tags are saved even if the account has changed. Only the cache clear,
                    // data reload, message and onUpdated callback depend on the owner still
                    // matching.
                    val learnedCount = authRepository.saveNewTags(finalTags)
                    if (owner == tokenManager.getToken()) {
                        recordPhotoCache.clear()
                        loadTodayData(date)
                        // The user tag list is reloaded only when at least one new tag was
                        // learned.
                        if (learnedCount > 0) {
                            loadUserTags()
                        }

                        val successMessage =
                            if (learnedCount > 0) {
                                "记录已更新，并学习了 $learnedCount 个新标签！"
                            } else {
                                "记录已更新"
                            }
                        _uiState.value =
                            _uiState.value.copy(
                                isLoading = false,
                                message = successMessage
                            )
                        onUpdated()
                    }
                }.onFailure { error ->
                    Log.e("HomeViewModel", "Failed to update record: ${error.message}")
                    _uiState.value =
                        _uiState.value.copy(
                            isLoading = false,
                            error = error.message
                        )
                }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation propagates instead of being shown
            // as an update error.
            throw e
        } catch (e: Exception) {
            // After an account switch, any failure is dropped without touching the new account's
            // UI state.
            if (owner != tokenManager.getToken()) return
            Log.e("HomeViewModel", "Error updating record", e)
            _uiState.value =
                _uiState.value.copy(
                    isLoading = false,
                    error = "更新记录失败: ${e.message}"
                )
        }
    }
