package com.almevio.android.viewmodel

import com.almevio.android.data.model.CreateQuickButtonRequest
import com.almevio.android.data.model.QuickButton
import com.almevio.android.data.model.UpdateQuickButtonRequest

/**
 * 保存快捷按钮
 *
 * Logcat 调试指令: adb logcat -s HomeViewModel
 */
internal suspend fun HomeViewModel.saveQuickButton(button: QuickButton) {
    // Failures arrive in two ways: a failed Result, handled in onFailure with the raw message, or
    // a thrown exception, caught below and given the "保存失败" prefix.
    try {
        // ✅ 每次保存时都输出详细调试信息
        android.util.Log.d("HomeViewModel", "========== 保存快捷按钮到后端 ==========")
        android.util.Log.d("HomeViewModel", "按钮ID: ${button.id}")
        android.util.Log.d("HomeViewModel", "按钮名称: ${button.name}")
        android.util.Log.d("HomeViewModel", "图标: ${button.icon}")
        android.util.Log.d("HomeViewModel", "开始时间: ${button.startTime}")
        android.util.Log.d("HomeViewModel", "结束时间: ${button.endTime}")
        android.util.Log.d("HomeViewModel", "标签: ${button.tags}")
        android.util.Log.d("HomeViewModel", "评分: ${button.rating}")

        // A null id means the button has not been stored yet, so it is created; any other id
        // updates that record. Both requests carry the same six fields.
        val result = if (button.id == null) {
            // 新建快捷按钮
            android.util.Log.d("HomeViewModel", "操作: 新建快捷按钮")
            val request = CreateQuickButtonRequest(
                icon = button.icon,
                name = button.name,
                tags = button.tags,
                startTime = button.startTime,
                endTime = button.endTime,
                rating = button.rating
            )
            android.util.Log.d("HomeViewModel", "请求数据: startTime=${request.startTime}, endTime=${request.endTime}")
            quickButtonRepository.createQuickButton(request)
        } else {
            // 更新快捷按钮
            android.util.Log.d("HomeViewModel", "操作: 更新快捷按钮 ID=${button.id}")
            val request = UpdateQuickButtonRequest(
                icon = button.icon,
                name = button.name,
                tags = button.tags,
                startTime = button.startTime,
                endTime = button.endTime,
                rating = button.rating
            )
            android.util.Log.d("HomeViewModel", "请求数据: startTime=${request.startTime}, endTime=${request.endTime}")
            quickButtonRepository.updateQuickButton(button.id, request)
        }

        result.onSuccess { savedButton ->
            android.util.Log.d("HomeViewModel", "✅ 快捷按钮保存成功")
            android.util.Log.d("HomeViewModel", "返回数据: id=${savedButton.id}, name=${savedButton.name}, startTime=${savedButton.startTime}, endTime=${savedButton.endTime}")
            android.util.Log.d("HomeViewModel", "==========================================")
            // Reload the list from the repository so it includes the saved button, with any id
            // assigned on creation.
            loadQuickButtons()  // 重新加载列表
            // copy keeps the rest of the UI state, and only successMessage changes.
            _uiState.value = _uiState.value.copy(
                successMessage = "快捷按钮已保存"
            )
        }.onFailure { error ->
            android.util.Log.e("HomeViewModel", "❌ 保存快捷按钮失败: ${error.message}")
            android.util.Log.d("HomeViewModel", "==========================================")
            _uiState.value = _uiState.value.copy(
                error = error.message
            )
        }
    } catch (e: Exception) {
        android.util.Log.e("HomeViewModel", "❌ Error saving quick button", e)
        android.util.Log.d("HomeViewModel", "==========================================")
        _uiState.value = _uiState.value.copy(
            error = "保存失败: ${e.message}"
        )
    }
}
