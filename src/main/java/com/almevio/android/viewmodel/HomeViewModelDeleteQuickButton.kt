package com.almevio.android.viewmodel

import android.util.Log

/**
 * Delete quick button
 */
internal suspend fun HomeViewModel.deleteQuickButton(buttonId: Int) {
    try {
        Log.d("HomeViewModel", "Deleting quick button: id=$buttonId")

        val result = quickButtonRepository.deleteQuickButton(buttonId)

        result.onSuccess {
            Log.d("HomeViewModel", "✅ Quick button deleted")
            // The success message is set only after loadQuickButtons() returns; if it throws, the
            // catch below sets an error instead.
            loadQuickButtons()
            _uiState.value = _uiState.value.copy(successMessage = "快捷按钮已删除")
        }

        // error.message is passed as is, so a null message sets errorMessage to null.
        result.onFailure { error ->
            Log.e("HomeViewModel", "❌ Failed to delete quick button: ${error.message}")
            _uiState.value = _uiState.value.copy(
                errorMessage = error.message
            )
        }
    } catch (e: Exception) {
        Log.e("HomeViewModel", "❌ Error deleting quick button", e)
        _uiState.value = _uiState.value.copy(
            errorMessage = "删除失败: ${e.message}"
        )
    }
}
