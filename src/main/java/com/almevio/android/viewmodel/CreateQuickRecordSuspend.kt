/*
 * Creates a record for the given date from a QuickButton by one of two paths. A button with an id
 * is sent to quickButtonRepository.createQuickRecord with the date. A button without one has its
 * times rebuilt as text, parsed by TimeParser and saved as a TimeRecord through recordRepository.
 * Either success reloads that date's data and sets successMessage, and any failure sets
 * errorMessage.
 */
package com.almevio.android.viewmodel

import android.util.Log
import com.almevio.android.data.model.QuickButton
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.utils.TimeParser

suspend fun HomeViewModel.createQuickRecordSuspend(
    button: QuickButton,
    date: String
) {
    try {
        Log.d("HomeViewModel", "Creating quick record: ${button.name} for date: $date")

        // 如果按钮有 ID，使用 API 创建
        if (button.id != null) {
            // Only the id and date are passed here, so none of the button's name, tags or times go
            // with this call.
            quickButtonRepository.createQuickRecord(button.id, date).fold(
                onSuccess = { record ->
                    Log.d("HomeViewModel", "✅ Quick record created via API: ${record.content}")
                    // 刷新首页数据
                    loadTodayData(date)
                    _uiState.value = _uiState.value.copy(successMessage = "记录已创建")
                },
                onFailure = { e ->
                    Log.e("HomeViewModel", "❌ Failed to create quick record: ${e.message}")
                    _uiState.value = _uiState.value.copy(errorMessage = e.message)
                }
            )
        } else {
            // 默认按钮没有 ID，手动创建记录
            Log.d("HomeViewModel", "Using default button, creating record manually")

            // Rebuilds the text form the parser reads, with each tag prefixed by "#": startTime
            // "09:00", endTime "10:00", name "Run" and tags ["a","b"] give "09:00-10:00 Run #a
            // #b".
            val inputText = "${button.startTime}-${button.endTime} ${button.name} ${button.tags.joinToString(" ") { "#$it" }}"
            val timeInfo = TimeParser.parseTimeInput(inputText, date)
            // If parsing fails, the method returns before any repository call or reload, and only
            // errorMessage is set.
            if (!timeInfo.success) {
                _uiState.value = _uiState.value.copy(errorMessage = "时间解析失败")
                return
            }

            // Only startTime, endTime and duration come from the parse result, while name and tags
            // are taken straight from the button and participants start empty.
            val record = TimeRecord(
                date = date,
                name = button.name,
                tags = button.tags,
                participants = emptyList(),
                startTime = timeInfo.startTime,
                endTime = timeInfo.endTime,
                duration = timeInfo.duration
            )

            recordRepository.createRecord(record).fold(
                onSuccess = { createdRecord ->
                    Log.d("HomeViewModel", "✅ Quick record created: ${createdRecord.content}")
                    loadTodayData(date)
                    _uiState.value = _uiState.value.copy(successMessage = "记录已创建")
                },
                onFailure = { e ->
                    Log.e("HomeViewModel", "❌ Failed to create record: ${e.message}")
                    _uiState.value = _uiState.value.copy(errorMessage = e.message)
                }
            )
        }
    } catch (e: Exception) {
        // This catches exceptions thrown by parsing or by either repository call, while failed
        // Results are handled in the onFailure branches above.
        Log.e("HomeViewModel", "❌ Error creating quick record", e)
        _uiState.value = _uiState.value.copy(errorMessage = "创建记录失败: ${e.message}")
    }
}
