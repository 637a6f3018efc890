/*
 * Saves a report as an image from a coroutine, keeps a saving flag true around the work and shows
 * a toast with the outcome.
 */
package com.almevio.android.ui.analytics

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.almevio.android.utils.AIReportImageUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 保存报告到相册：挂起保存并提示。 */
private class SaveReportLaunchAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val isSaving: MutableState<Boolean>,
    private val report: String,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            isSaving.value = true
            // Only the save call runs on Dispatchers.IO; the flag updates and the toast run on the
            // scope's own dispatcher.
            val success = withContext(Dispatchers.IO) {
                AIReportImageUtils.saveAIReportImage(context, report)
            }
            // If the save throws, this reset and the toast are skipped, so the flag stays true.
            isSaving.value = false
            Toast.makeText(
                context,
                if (success) "已保存到相册" else "保存失败，请重试",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
