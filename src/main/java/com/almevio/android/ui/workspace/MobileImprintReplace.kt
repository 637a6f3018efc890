/*
 * Saves edited plain text as a day's review, but only if the server copy still equals the text the
 * editor started from. It reads the review, compares it with that text, writes the new text and
 * then calls load to refresh. The same guard decides every change to state: the token must still
 * match tokens.token and mutation must still equal id. If either has changed, a superseded or
 * stale save never touches the state.
 */
package com.almevio.android.ui.workspace

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MobileImprintViewModel.runReplace(
    original: String,
    token: String,
    id: UUID,
    snapshot: MobileImprintState,
    text: String,
    onSuccess: () -> Unit,
) {
    // Every failure below, including failed check and error calls, ends in the generic catch,
    // which clears isSaving and shows the message.
    try {
        val response = withContext(Dispatchers.IO) { fetchDailyReview(token, snapshot) }
        // A missing review reads as empty content.
        val current = if (response.code() == 404 ||
            (response.isSuccessful && response.body()?.data == null)
        ) {
            ""
        } else if (response.isSuccessful && response.body()?.success == true) {
            response.body()?.data?.content.orEmpty()
        } else {
            error("正文未能读取，请重试")
        }
        // The comparison is exact. For example, if the editor opened "a" but the server now holds
        // "ab", the write is skipped.
        check(current == original) { "正文已在其他地方更新，请重新打开全文编辑。" }
        // If the token changes during the read, the write is aborted. The catch's own token test
        // also fails then, so no message is shown.
        check(token == tokens.token)
        val saved = withContext(Dispatchers.IO) { saveMobileImprintReview(token, snapshot, text) }
        if (!saved.isSuccessful || saved.body()?.success != true) error("保存未成功，编辑内容已保留")
        if (token == tokens.token && mutation == id) {
            _state.value = _state.value.copy(busy = false)
            onSuccess()
            load()
        }
    } catch (error: CancellationException) {
        // Rethrown so that coroutine cancellation propagates instead of being reported as a save
        // error.
        throw error
    } catch (error: Exception) {
        if (token == tokens.token && mutation == id) {
            _state.value = _state.value.copy(
                busy = false,
                error = error.message ?: "保存失败，编辑内容已保留。"
            )
        }
    }
}
