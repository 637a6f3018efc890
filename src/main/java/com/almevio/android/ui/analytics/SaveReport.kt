/*
 * Saves the report off the main thread, flags progress in the shared state, and shows a toast with
 * the outcome.
 */
package com.almevio.android.ui.analytics

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.almevio.android.utils.AIReportImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 保存图片
 */
internal suspend fun saveReport(context: Context, isSaving: MutableState<Boolean>, report: String) {
    isSaving.value = true
    // The save runs on the IO dispatcher; the flag reset and the toast then run back on the
    // caller's context.
    val success = withContext(Dispatchers.IO) {
        AIReportImageUtils.saveAIReportImage(context, report)
    }
    isSaving.value = false
    Toast.makeText(context, if (success) "已保存到相册" else "保存失败，请重试", Toast.LENGTH_SHORT).show()
}
