/*
 * Holds the state of a tag management screen as read-only StateFlows backed by private mutable
 * flows, and runs every load and change through one TagRepository inside viewModelScope. Each
 * mutating call sets isLoading, clears errorMessage and awaits a Result from the repository. On
 * success it either patches the local tag list and color map in place or starts fresh loads; on
 * failure it stores the error message or a fallback text. Search text, sort option and the
 * hierarchical flag are plain state that getFilteredAndSortedTags reads on demand, so callers must
 * call it again after any of them change.
 */
package com.almevio.android.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.TagInfo
import com.almevio.android.data.repository.TagRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 标签管理ViewModel
 *
 * 功能：
 * - 加载标签统计数据
 * - 搜索、排序、过滤
 * - 编辑标签颜色
 * - 删除标签、重命名
 * - 颜色配置管理
 */
class TagManagementViewModel(
    context: Context
) : ViewModel() {

    private val repository = TagRepository(context)

    // ========== 状态管理 ==========

    private val _tagInfoList = MutableStateFlow<List<TagInfo>>(emptyList())
    /**
     * Statistics list that feeds filtering, the duplicate check in addTag, and the current tag
     * names sent with delete, archive and restore.
     */
    val tagInfoList: StateFlow<List<TagInfo>> = _tagInfoList.asStateFlow()

    private val _userTags = MutableStateFlow<List<String>>(emptyList())
    val userTags: StateFlow<List<String>> = _userTags.asStateFlow()

    /**
     * Map from tag name to color string; updateTagColor copies it and adds one entry.
     */
    private val _tagColors = MutableStateFlow<Map<String, String>>(emptyMap())
    val tagColors: StateFlow<Map<String, String>> = _tagColors.asStateFlow()

    // 搜索和排序
    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    private val _sortOption = MutableStateFlow(SortOption.USAGE)
    val sortOption: StateFlow<SortOption> = _sortOption.asStateFlow()

    private val _showHierarchicalOnly = MutableStateFlow(false)
    val showHierarchicalOnly: StateFlow<Boolean> = _showHierarchicalOnly.asStateFlow()

    // 加载状态
    private val _isLoading = MutableStateFlow(false)
    /**
     * One flag shared by every operation, set and cleared by each coroutine on its own.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // 错误消息
    private val _errorMessage = MutableStateFlow<String?>(null)
    /**
     * Null means no error to show; clearError or the start of the next operation sets it back to
     * null.
     */
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _archivedTags = MutableStateFlow<List<String>>(emptyList())
    val archivedTags: StateFlow<List<String>> = _archivedTags.asStateFlow()

    /**
     * Each load launches its own coroutine, so the three fetches run with no set order between
     * them.
     */
    init {
        loadTagStatistics()
        loadUserTags()
        loadArchivedTags()
    }

    // ========== 数据加载 ==========

    /**
     * 加载标签统计（包含使用次数、最近使用时间等）
     */
    fun loadTagStatistics() {
        // On failure the previous list is kept and only errorMessage changes.
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            repository.getTagStatistics()
                .onSuccess {
                    _tagInfoList.value = it

                }
                .onFailure {
                    _errorMessage.value = it.message ?: "加载标签统计失败"
                }

            _isLoading.value = false
        }
    }

    fun loadArchivedTags() {
        viewModelScope.launch {
            // A failure here is not reported, and archivedTags keeps its previous value.
            repository.getArchivedTags()
                .onSuccess { _archivedTags.value = it }
        }
    }

    /**
     * 加载用户标签列表和颜色配置
     */
    fun loadUserTags() {
        viewModelScope.launch {
            repository.getUserTags()
                .onSuccess {
                    // Tags and colors come from one result and are replaced together, so they stay
                    // in step.
                    _userTags.value = it.tags
                    _tagColors.value = it.tagColors

                }
                .onFailure {
                    _errorMessage.value = it.message ?: "加载用户标签失败"
                }
        }
    }

    // ========== 排序选项 ==========

    enum class SortOption {
        USAGE,  // 按使用频率
        NAME,   // 按名称
        RECENT  // 最近使用
    }

    // ========== 获取过滤后的标签列表 ==========

    /**
     * 获取过滤和排序后的标签列表
     */
    fun getFilteredAndSortedTags(): List<TagInfo> {
        // Reads the current value of each flow once; the result is a snapshot, not a flow.
        var result = _tagInfoList.value

        // 1. 搜索过滤
        if (_searchText.value.isNotEmpty()) {
            result = result.filter {
                // Case-insensitive substring match, e.g. "work" keeps "Work/Project".
                it.name.contains(_searchText.value, ignoreCase = true)
            }
        }

        // 2. 层级标签过滤
        if (_showHierarchicalOnly.value) {
            result = result.filter { it.isHierarchical }
        }

        // 3. 排序
        result = when (_sortOption.value) {
            SortOption.USAGE -> result.sortedByDescending { it.count }
            // Plain String ordering is case-sensitive, so "Zoo" sorts before "apple".
            SortOption.NAME -> result.sortedBy { it.name }
            // lastUsed is compared as text, and null counts as "", so tags never used end up last
            // in this descending order.
            SortOption.RECENT -> result.sortedByDescending { it.lastUsed ?: "" }
        }

        return result
    }

    // ========== 颜色管理 ==========

    /**
     * 更新标签颜色
     */
    fun updateTagColor(tagName: String, color: String, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            // 更新本地配置
            val newColors = _tagColors.value.toMutableMap()
            // The copy keeps every existing color and adds or overwrites this one tag, and the
            // full map is what gets sent.
            newColors[tagName] = color

            repository.updateTagColors(newColors)
                .onSuccess {
                    // Local state changes only after the repository accepts the new map, so a
                    // failure leaves colors as they were.
                    _tagColors.value = newColors
                    // 更新本地标签列表中的颜色
                    _tagInfoList.value = _tagInfoList.value.map {
                        // Patches the matching entry instead of reloading, so usage counts are not
                        // fetched again.
                        if (it.name == tagName) it.copy(color = color) else it
                    }
                    onSuccess()
                }
                .onFailure {
                    _errorMessage.value = it.message ?: "更新标签颜色失败"
                }

            _isLoading.value = false
        }
    }

    /**
     * 删除标签颜色
     */
    fun deleteTagColor(tagName: String, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            // The local map and list are updated only after the repository confirms the removal.
            repository.deleteTagColor(tagName)
                .onSuccess {
                    val newColors = _tagColors.value.toMutableMap()
                    newColors.remove(tagName)
                    _tagColors.value = newColors
                    _tagInfoList.value = _tagInfoList.value.map {
                        if (it.name == tagName) it.copy(color = null) else it
                    }
                    onSuccess()
                }
                .onFailure {
                    _errorMessage.value = it.message ?: "删除标签颜色失败"
                }

            _isLoading.value = false
        }
    }

    /**
     * 保存标签编辑（重命名和/或更新颜色）
     *
     * @param oldFullPath 原始完整路径
     * @param newFullPath 新的完整路径（可能与旧路径相同）
     * @param newColor 新颜色（可以为 null 表示故意删除颜色）
     * @param onSuccess 成功回调
     */
    fun saveTagEdit(
        oldFullPath: String,
        newFullPath: String,
        newColor: String?,
        onSuccess: () -> Unit = {}
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            // 1. 如果路径改变了，先重命名
            if (newFullPath != oldFullPath) {
                // Rename runs before any color change, and a failed rename stops here without
                // touching colors.
                repository.renameTag(oldFullPath, newFullPath)
                    .onFailure {
                        _errorMessage.value = it.message ?: "重命名失败"
                        _isLoading.value = false
                        return@launch
                    }
            }

            // 2. 处理颜色更新逻辑
            val existingOldColor = _tagInfoList.value.find { it.name == oldFullPath }?.color

            // Compares against the color stored under the old path in the local list, which has
            // not been reloaded since the rename. Example: old tag red with newColor red makes no
            // color call; null with null also makes none.
            if (newColor != existingOldColor) {
                // 颜色有变化
                val colorResult = if (newColor == null) {
                    // 情况 1：用户故意删除了颜色
                    repository.deleteTagColor(newFullPath)
                } else {
                    // 情况 2：用户新选了一个颜色，只提交该标签的颜色
                    repository.updateTagColors(mapOf(newFullPath to newColor))
                }
                colorResult.onFailure {
                    _errorMessage.value = it.message ?: "更新标签颜色失败"
                    // A rename that already went through still shows.
                    if (newFullPath != oldFullPath) {
                        // The rename already succeeded, so the reload brings the new name into the
                        // list even though the color step failed.
                        loadTagStatistics()
                        loadUserTags()
                    }
                    _isLoading.value = false
                    return@launch
                }
            }

            // 3. 刷新列表
            loadTagStatistics()
            // These loads launch separate coroutines, so onSuccess below runs before their data
            // arrives, and loadTagStatistics sets and clears isLoading on its own.
            loadUserTags()

            onSuccess()
            _isLoading.value = false
        }
    }

    // ========== 标签管理 ==========

    /**
     * 添加新标签到用户标签列表。
     */
    fun addTag(fullPath: String, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            // 检查标签是否已存在
            if (_tagInfoList.value.any { it.name == fullPath }) {
                // Exact, case-sensitive match against the loaded list, checked without calling the
                // repository.
                _errorMessage.value = "标签「$fullPath」已存在"
                _isLoading.value = false
                return@launch
            }

            // 连同当前标签列表一起提交新标签
            val currentTags = _tagInfoList.value.map { it.name }
            // Sends the names from the statistics list, not userTags, as the current set.
            repository.addTag(fullPath, currentTags)
                .onSuccess {
                    // 刷新标签列表
                    loadTagStatistics()
                    // As in saveTagEdit, onSuccess runs once the reloads are started, not after
                    // they complete.
                    loadUserTags()
                    onSuccess()
                }
                .onFailure {
                    _errorMessage.value = it.message ?: "添加标签失败"
                }

            _isLoading.value = false
        }
    }

    /**
     * 删除标签
     */
    fun deleteTag(tagPath: String, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            val currentTags = _tagInfoList.value.map { it.name }

            // Passes the current names so the repository gets the full list along with the one tag
            // to remove.
            repository.deleteTag(tagPath, currentTags)
                .onSuccess {
                    loadTagStatistics()
                    loadUserTags()
                    onSuccess()
                }
                .onFailure {
                    _errorMessage.value = it.message ?: "删除标签失败"
                }

            _isLoading.value = false
        }
    }

    /**
     * 归档标签
     */
    fun archiveTag(tagPath: String, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            val currentTags = _tagInfoList.value.map { it.name }
            val currentArchived = _archivedTags.value

            // Both the active names and the archived list are sent; on success only statistics and
            // archived tags are reloaded, and userTags keeps its value.
            repository.archiveTag(tagPath, currentTags, currentArchived)
                .onSuccess {
                    loadTagStatistics()
                    loadArchivedTags()
                    onSuccess()
                }
                .onFailure {
                    _errorMessage.value = it.message ?: "归档标签失败"
                }

            _isLoading.value = false
        }
    }

    /**
     * 恢复归档标签
     */
    fun restoreTag(tagPath: String, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null

            val currentTags = _tagInfoList.value.map { it.name }
            val currentArchived = _archivedTags.value

            // Same inputs and reloads as archiveTag, with the tag moving the other way.
            repository.restoreTag(tagPath, currentTags, currentArchived)
                .onSuccess {
                    loadTagStatistics()
                    loadArchivedTags()
                    onSuccess()
                }
                .onFailure {
                    _errorMessage.value = it.message ?: "恢复标签失败"
                }

            _isLoading.value = false
        }
    }

    // ========== 设置方法 ==========

    /**
     * 设置搜索文本
     */
    fun setSearchText(text: String) {
        // Changes only the stored text; no filtering runs until getFilteredAndSortedTags is
        // called.
        _searchText.value = text
    }

    /**
     * 设置排序选项
     */
    fun setSortOption(option: SortOption) {
        _sortOption.value = option
    }

    /**
     * 切换层级标签过滤
     */
    fun toggleHierarchicalFilter() {
        // Each call flips the flag, so two calls in a row restore the previous filter.
        _showHierarchicalOnly.value = !_showHierarchicalOnly.value
    }

    /**
     * 清除错误消息
     */
    fun clearError() {
        _errorMessage.value = null
    }
}
