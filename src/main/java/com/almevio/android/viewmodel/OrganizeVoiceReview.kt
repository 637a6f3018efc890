package com.almevio.android.viewmodel

import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * onError receives any Exception thrown inside the try, including one from refreshUserQuota or
 * from onSuccess itself.
 */
fun DailyReviewViewModel.organizeVoiceReview(
    date: String,
    voiceText: String,
    onError: (String) -> Unit,
    onSuccess: (String) -> Unit
) {
    viewModelScope.launch {
        try {
            Log.d("DailyReviewVM", "🎤 开始整理语音: 日期=$date, 文本长度=${voiceText.length}")

            val result = repository.organizeVoiceReview(
                voiceText = voiceText,
                date = date
            )

            if (result.isSuccess) {
                val response = result.getOrThrow()
                Log.d("DailyReviewVM", "✅ 语音整理成功: 内容长度=${response.organizedContent.length}")

                // 更新额度信息
                response.quotaInfo?.let { quotaInfo ->
                    when {
                        // Paid status takes priority over any limit; when neither flag is set, the
                        // quota text is left unchanged.
                        quotaInfo.isPaidUser -> {
                            _isVip.value = true
                            _aiVoiceQuotaText.value = "VIP · 无限次"
                        }
                        quotaInfo.hasLimit -> {
                            // For example, remaining 3 and total 10 shows "剩余 3/10 次".
                            _aiVoiceQuotaText.value = "剩余 ${quotaInfo.remaining}/${quotaInfo.total} 次"
                        }
                    }
                }

                // 刷新额度显示
                refreshUserQuota()

                // 回调结果
                onSuccess(response.organizedContent)
            }
            result.exceptionOrNull()?.let { error ->
                val errorMessage = error.message ?: "整理语音内容失败"
                Log.e("DailyReviewVM", "❌ 语音整理失败: $errorMessage")
                onError(errorMessage)
            }
        } catch (e: Exception) {
            Log.e("DailyReviewVM", "❌ 语音整理异常", e)
            onError(e.message ?: "未知错误")
        }
    }
}
