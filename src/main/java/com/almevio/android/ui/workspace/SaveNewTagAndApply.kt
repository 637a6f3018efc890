/*
 * Saves a recommended tag into the user's tag settings and then applies it. If saving fails, the
 * tag is still applied and a retry toast is shown. The saving marker is always cleared afterwards.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import java.util.concurrent.CancellationException

private suspend fun saveNewTagAndApply(
    context: Context,
    userId: String,
    rec: AiTagRecommendation,
    onChoose: (String) -> Unit,
    savingNewTag: MutableState<String?>,
) {
    try {
        try {
            mergeTagsIntoUserSettings(context, userId, listOf(rec.tag))
            onChoose(rec.tag)
            Toast.makeText(context, "已新建并应用 #${rec.tag}", Toast.LENGTH_SHORT).show()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops rather than counting as a failed
            // save.
            throw e
        } catch (e: Exception) {
            onChoose(rec.tag)
            Toast.makeText(
                context,
                "已应用 #${rec.tag}（标签库同步稍后重试）",
                Toast.LENGTH_SHORT,
            ).show()
        }
    } finally {
        savingNewTag.value = null
    }
}
