package com.almevio.android.ui.recordedit

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.ui.workspace.MobileRecordEvents
import com.almevio.android.ui.workspace.MobileRecordPhotos
import com.almevio.android.ui.workspace.MobileWorkspaceRules
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 编辑记录 ViewModel
 * 用于管理记录编辑状态和业务逻辑
 */
class RecordEditViewModel(context: Context, gateway: RecordEditorGateway? = null) : ViewModel() {

    private val context = context
    /**
     * A supplied gateway replaces the repository-backed default, so everything below talks only to
     * the RecordEditorGateway interface.
     */
    private val recordRepository: RecordEditorGateway = gateway ?: RepositoryRecordEditorGateway(context)
    private val tokenManager = TokenManager(context)
    /**
     * The token is read once at construction and compared by current() for the rest of this
     * object's life.
     */
    private val owner = tokenManager.getToken()
    private var loadJob: Job? = null
    /**
     * Each loadRecord increments this value, and its coroutines capture the value they started
     * with; a mismatch later means a newer load owns the state and the result is dropped.
     */
    private var loadGeneration = 0
    /**
     * Set by updateContent and never cleared in this class, so after the first keystroke
     * loadLinkedTitle no longer replaces displayContent.
     */
    private var contentDirty = false
    private fun current(): Boolean {
        // This is false when no token existed at construction, or when the stored token now
        // differs from the captured one.
        return owner.isNotBlank() && owner == tokenManager.getToken()
    }

    /**
     * Cancelling the scope ends every coroutine of this ViewModel, so a running save or upload is
     * allowed to finish first.
     */
    fun close() {
        if (_uiState.value.isSubmitting || _uiState.value.isUploadingImages) {
            // 等待提交或上传结束后再取消
            viewModelScope.launch {
                // This suspends until a state is emitted with both flags false; the cancel that
                // follows also ends this coroutine, because it runs in the same scope.
                _uiState.first { !it.isSubmitting && !it.isUploadingImages }
                viewModelScope.cancel()
            }
        } else {
            viewModelScope.cancel()
        }
    }

    // UI 状态
    private val _uiState = MutableStateFlow(RecordEditUiState(isLoading = true))
    val uiState: StateFlow<RecordEditUiState> = _uiState.asStateFlow()

    // 当前记录数据
    private val _record = MutableStateFlow<TimeRecord?>(null)
    val record: StateFlow<TimeRecord?> = _record.asStateFlow()

    // 用户历史标签（用于标签选择器）
    private val _userTags = MutableStateFlow<List<String>>(emptyList())
    val userTags: StateFlow<List<String>> = _userTags.asStateFlow()

    /**
     * 加载记录详情
     * @param recordId 记录ID
     */
    fun loadRecord(recordId: Int) {
        if (!current()) return
        // Cancelling the old job and bumping the generation together ensure that only the latest
        // requested record fills the edit state.
        loadJob?.cancel()
        val generation = ++loadGeneration
        loadJob = viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(
                    isLoading = true,
                    error = null
                )

                Log.d("RecordEditViewModel", "加载记录: $recordId")
                recordRepository.getRecordDetail(
                    recordId
                ).onSuccess { record ->
                    if (!current() || generation != loadGeneration) return@launch
                    // The error() call throws IllegalStateException inside onSuccess; the catch
                    // below turns it into a "加载失败" errorMessage.
                    if (record.id != recordId) error("记录编号不匹配，请返回重试")
                    _record.value = record

                    // 更新编辑区
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        editedContent = record.content.orEmpty(),
                        editedTags = record.hierarchicalTags.orEmpty()
                            .mapNotNull { it.full?.takeIf(String::isNotBlank) ?: it.primary?.takeIf(String::isNotBlank) }
                            .ifEmpty { record.tags.orEmpty() },
                        editedImages = record.images.orEmpty(),
                        editedStartTime = record.startTime.orEmpty(),
                        editedEndTime = record.endTime.orEmpty(),
                        editedRating = record.rating ?: 0,
                        editedTodoId = record.todoId
                    )
                    // The lookup carries this load's generation, so a newer loadRecord makes its
                    // result ignored.
                    record.todoId?.let { todoId -> loadLinkedTitle(todoId, generation) }
                }.onFailure { error ->
                    if (!current() || generation != loadGeneration) return@launch
                    Log.e("RecordEditViewModel", "加载记录失败: ${error.message}")
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = "加载失败: ${error.message}"
                    )
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (!current() || generation != loadGeneration) return@launch
                Log.e("RecordEditViewModel", "加载记录异常", error)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "加载失败: ${error.message}"
                )
            }
        }
    }

    private fun loadLinkedTitle(id: Int, generation: Int) {
        viewModelScope.launch {
            try {
                val todos = recordRepository.todos().getOrThrow()
                if (!current() || generation != loadGeneration || _uiState.value.editedTodoId != id) return@launch
                val todo = todos.firstOrNull { it.id == id }
                val title = todo?.let { MobileWorkspaceRules.recordingTitle(it, todos) } ?: "已关联"
                _uiState.value = _uiState.value.copy(
                    editedTodoTitle = title,
                    displayContent = if (!contentDirty && todo != null && _uiState.value.editedContent == todo.title) title else _uiState.value.displayContent
                )
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (current() && _uiState.value.editedTodoId == id) {
                    _uiState.value = _uiState.value.copy(editedTodoTitle = "已关联")
                }
            }
        }
    }

    /**
     * 加载用户历史标签
     */
    fun loadUserTags() {
        viewModelScope.launch {
            try {
                val tags = recordRepository.tags().getOrThrow()
                // Tags fetched for a token that is no longer current are discarded; on failure the
                // previous list stays as it was.
                if (current()) {
                    _userTags.value = tags
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // 获取历史标签失败不影响主功能
            }
        }
    }

    /**
     * 保存记录
     */
    fun saveRecord() {
        // The guard runs synchronously, so a tap during an upload or a running submit does
        // nothing.
        if (!current() || _uiState.value.isUploadingImages || _uiState.value.isSubmitting) return
        viewModelScope.launch {
            try {
                val currentRecord = _record.value ?: run {
                    _uiState.value = _uiState.value.copy(error = "记录数据异常")
                    return@launch
                }

                // Validation failures are thrown before isSubmitting is set, so the catch below
                // only sets the message and leaves the flag false.
                if (_uiState.value.editedContent.isBlank()) throw IllegalStateException("请填写做了什么")
                val startMillis = MobileOverview.timestamp(_uiState.value.editedStartTime)
                val endMillis = MobileOverview.timestamp(_uiState.value.editedEndTime)
                // The end must be strictly later than the start. For example, a start of 10:00
                // with an end of 10:00 or 09:30 is rejected, as is any time string for which
                // MobileOverview.timestamp gives null.
                if (startMillis == null || endMillis == null || endMillis <= startMillis) {
                    throw IllegalStateException("请检查记录的日期和时间")
                }

                _uiState.value = _uiState.value.copy(
                    isSubmitting = true,
                    error = null
                )

                Log.d("RecordEditViewModel", "保存记录...")

                // Only id, userId and date come from the loaded record; every other field comes from
                // the edit state.
                val updatedRecord = TimeRecord(
                    id = currentRecord.id,
                    userId = currentRecord.userId,
                    date = currentRecord.date,
                    content = _uiState.value.editedContent,
                    tags = _uiState.value.editedTags,
                    images = _uiState.value.editedImages,
                    startTime = _uiState.value.editedStartTime,
                    endTime = _uiState.value.editedEndTime,
                    rating = _uiState.value.editedRating,
                    todoId = _uiState.value.editedTodoId
                )

                // A missing id is sent as 0.
                recordRepository.updateRecord(currentRecord.id ?: 0, updatedRecord).onSuccess {
                    // A result that arrives after the account has changed only clears isSubmitting and
                    // raises no change event.
                    if (!current()) {
                        _uiState.value = _uiState.value.copy(isSubmitting = false)
                        return@launch
                    }
                    MobileRecordEvents.changed()
                    Log.d("RecordEditViewModel", "保存记录成功")
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        saveSuccess = true
                    )
                }.onFailure { error ->
                    if (!current()) {
                        _uiState.value = _uiState.value.copy(isSubmitting = false)
                        return@launch
                    }
                    Log.e(
                        "RecordEditViewModel",
                        "保存记录失败: ${error.message}"
                    )
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        error = "保存失败: ${error.message}"
                    )
                }
            } catch (error: Exception) {
                Log.e("RecordEditViewModel", "保存记录异常", error)
                _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    error = "保存失败: ${error.message}"
                )
            }
        }
    }

    /**
     * 更新编辑内容
     */
    fun updateContent(content: String) {
        // Clearing displayContent makes the UI show the typed text, and the dirty flag stops later
        // title lookups from overriding it.
        contentDirty = true
        _uiState.value = _uiState.value.copy(editedContent = content, displayContent = null)
    }

    /**
     * 更新星级评分
     */
    fun updateRating(rating: Int) {
        _uiState.value = _uiState.value.copy(editedRating = rating)
    }

    /**
     * 更新关联代办
     */
    fun updateTodoId(todoId: Int?) {
        _uiState.value = _uiState.value.copy(
            editedTodoId = todoId,
            editedTodoTitle = if (todoId == null) "" else "已关联",
            displayContent = null
        )
        // The current generation is passed so that a later loadRecord invalidates this lookup.
        if (todoId != null) loadLinkedTitle(todoId, loadGeneration)
    }

    fun deleteRecord() {
        // This does nothing until a record with an id has been loaded.
        val recordId = _record.value?.id ?: return
        if (!current() || _uiState.value.isSubmitting || _uiState.value.isUploadingImages) return
        // The flag is set before the coroutine starts, so a second call fails the guard above
        // right away.
        _uiState.value = _uiState.value.copy(isSubmitting = true, error = null)
        viewModelScope.launch {
            recordRepository.deleteRecord(recordId).onSuccess {
                if (!current()) {
                    _uiState.value = _uiState.value.copy(isSubmitting = false)
                    return@launch
                }
                MobileRecordEvents.changed()
                _uiState.value = _uiState.value.copy(isSubmitting = false, saveSuccess = true)
            }.onFailure {
                _uiState.value = if (current()) _uiState.value.copy(
                    isSubmitting = false,
                    error = "删除没有成功，请重试。"
                ) else _uiState.value.copy(isSubmitting = false)
            }
        }
    }

    /**
     * 更新开始时间
     */
    fun updateStartTime(startTime: String) {
        _uiState.value = _uiState.value.copy(editedStartTime = startTime)
    }

    /**
     * 更新结束时间
     */
    fun updateEndTime(endTime: String) {
        _uiState.value = _uiState.value.copy(editedEndTime = endTime)
    }

    /**
     * 添加标签
     */
    fun addTag(tag: String) {
        val currentTags = _uiState.value.editedTags.toMutableList()
        // Only exact string duplicates are skipped, so tags differing in case or spacing are both
        // kept.
        if (!currentTags.contains(tag)) {
            currentTags.add(tag)
            _uiState.value = _uiState.value.copy(editedTags = currentTags)
        }
    }

    /**
     * 设置标签列表
     * @param tags 标签列表
     */
    fun setTags(tags: List<String>) {
        _uiState.value = _uiState.value.copy(editedTags = tags)
        Log.d("RecordEditViewModel", "标签已更新: $tags")
    }

    /**
     * 删除标签
     */
    fun removeTag(index: Int) {
        val currentTags = _uiState.value.editedTags.toMutableList()
        // An out-of-range index is ignored rather than throwing.
        if (index in currentTags.indices) {
            currentTags.removeAt(index)
            _uiState.value = _uiState.value.copy(editedTags = currentTags)
        }
    }

    /**
     * 添加图片（单个路径）
     * @param imagePath 图片路径
     */
    fun addImage(imagePath: String) {
        val currentImages = _uiState.value.editedImages.toMutableList()
        // At most 9 images are kept; further paths are silently dropped.
        if (currentImages.size < 9) {
            currentImages.add(imagePath)
            _uiState.value = _uiState.value.copy(editedImages = currentImages)
        }
    }

    /**
     * 上传图片到服务器
     * @param imageUris 图片URI列表
     */
    fun uploadImages(imageUris: List<Uri>) {
        if (!current() || _uiState.value.isUploadingImages || _uiState.value.isSubmitting) return
        val recordId = _record.value?.id ?: return
        val token = tokenManager.getToken()
        // Duplicate URIs are removed, and the list is cut to the number of free slots that
        // MobileRecordPhotos.remaining reports for the current image count.
        val selected = imageUris.distinct().take(MobileRecordPhotos.remaining(_uiState.value.editedImages.size))
        if (selected.isEmpty()) return
        // The flag is set synchronously so that a repeated call is refused by the guard above
        // before the coroutine runs.
        _uiState.value = _uiState.value.copy(isUploadingImages = true)
        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isUploadingImages = true)

                Log.d("RecordEditViewModel", "📤 开始上传 ${imageUris.size} 张图片...")
                
                val uploadedUrls = mutableListOf<String>()
                
                // 逐个上传图片
                for ((index, uri) in selected.withIndex()) {
                    // Each iteration stops if the token or the loaded record id has changed since
                    // the upload began.
                    if (token != tokenManager.getToken() || _record.value?.id != recordId) {
                        _uiState.value = _uiState.value.copy(isUploadingImages = false)
                        return@launch
                    }
                    Log.d("RecordEditViewModel", "📤 上传第 ${index + 1}/${imageUris.size} 张图片: $uri")
                    // Uploads run one at a time; a failed image is logged and skipped, and the
                    // loop goes on.
                    recordRepository.uploadImage(
                        context = context,
                        uri = uri
                    ).onSuccess { imageUrl ->
                        uploadedUrls.add(imageUrl)
                        Log.d("RecordEditViewModel", "✅ 第 ${index + 1} 张图片上传成功: $imageUrl")
                    }.onFailure { error ->
                        if (current()) {
                            Log.e("RecordEditViewModel", "❌ 第 ${index + 1} 张图片上传失败: ${error.message}")
                        }
                        // 继续上传其他图片，不中断
                    }
                }
                
                Log.d("RecordEditViewModel", "📤 图片上传完成: ${uploadedUrls.size}/${imageUris.size} 成功")
                if (token != tokenManager.getToken() || _record.value?.id != recordId) {
                    _uiState.value = _uiState.value.copy(isUploadingImages = false)
                    return@launch
                }
                // The merge uses editedImages as it is after the uploads; removeImage is blocked
                // while uploading, so the list cannot shift meanwhile.
                val combined = MobileRecordPhotos.adding(uploadedUrls, _uiState.value.editedImages)
                _uiState.value = _uiState.value.copy(isUploadingImages = false, editedImages = combined)
                // For example, if 3 are selected and 2 succeed, an errorMessage is shown; if all 3
                // succeed, a success message is shown.
                if (uploadedUrls.size < selected.size) {
                    _uiState.value = _uiState.value.copy(error = "部分图片未上传，原内容和成功图片已保留，请重新选择。")
                } else if (uploadedUrls.isNotEmpty()) {
                    _uiState.value = _uiState.value.copy(message = "成功上传 ${uploadedUrls.size} 张图片")
                }
            } catch (error: Exception) {
                Log.e("RecordEditViewModel", "图片上传异常", error)
                _uiState.value = _uiState.value.copy(
                    isUploadingImages = false,
                    error = "图片上传失败: ${error.message}"
                )
            }
        }
    }

    /**
     * 删除图片
     */
    fun removeImage(index: Int) {
        // Removal is refused during an upload or submit so that the list being merged or sent
        // stays unchanged.
        if (!current() || _uiState.value.isUploadingImages || _uiState.value.isSubmitting) {
            return
        }
        val currentImages = _uiState.value.editedImages.toMutableList()
        if (index in currentImages.indices) {
            currentImages.removeAt(index)
            _uiState.value = _uiState.value.copy(editedImages = currentImages)
        }
    }

    /**
     * 清除错误状态
     */
    fun clearError() {
        // The UI calls this after showing errorMessage, so the same error is not shown twice.
        _uiState.value = _uiState.value.copy(error = null)
    }

    /**
     * 清除消息
     */
    fun clearMessage() {
        // This is the counterpart for the one-time success message set after uploads.
        _uiState.value = _uiState.value.copy(message = null)
    }
}
