/*
 * Saves a new quick button built from a QuickButton's display fields through quickButtonRepository
 * and reports the outcome in _uiState. On success it reloads the quick-button list and sets
 * successMessage, and on failure it sets errorMessage.
 */
package com.almevio.android.viewmodel

import android.util.Log
import com.almevio.android.data.model.CreateQuickButtonRequest
import com.almevio.android.data.model.QuickButton

suspend fun HomeViewModel.addQuickButtonSuspend(button: QuickButton) {
    try {
        Log.d("HomeViewModel", "Adding new quick button: ${button.name}")

        // The request copies icon, name, tags, startTime, endTime and rating, but not the button's
        // id.
        val request = CreateQuickButtonRequest(
            icon = button.icon,
            name = button.name,
            tags = button.tags,
            startTime = button.startTime,
            endTime = button.endTime,
            rating = button.rating
        )

        // A failed Result shows e.message as is, while a thrown exception reaches the catch below
        // and gets a prefixed message.
        quickButtonRepository.createQuickButton(request).fold(
            onSuccess = { newButton ->
                Log.d("HomeViewModel", "✅ Quick button added: ${newButton.name}")
                loadQuickButtons() // 刷新列表
                _uiState.value = _uiState.value.copy(successMessage = "快捷按钮已添加")
            },
            onFailure = { e ->
                Log.e("HomeViewModel", "❌ Failed to add quick button: ${e.message}")
                _uiState.value = _uiState.value.copy(errorMessage = e.message)
            }
        )
    } catch (e: Exception) {
        Log.e("HomeViewModel", "❌ Error adding quick button", e)
        _uiState.value = _uiState.value.copy(errorMessage = "添加失败: ${e.message}")
    }
}
