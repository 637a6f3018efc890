/*
 * Runs the same guarded replace as the plain-text path, but submits HTML. On success it also
 * patches the local review list before reloading. The server read and compare come first, then the
 * write. State changes only while token and mutation still match the values this call started
 * with, so an older request never overwrites a newer one.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.DailyReview
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MobileImprintViewModel.runReplaceHtml(
    original: String,
    token: String,
    id: UUID,
    snapshot: MobileImprintState,
    html: String,
    onSuccess: () -> Unit,
) {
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
        check(current == original) { "正文已在其他地方更新，请重新打开后再编辑。" }
        // This check carries no message, but its failure is never shown, because the catch's token
        // test also fails.
        check(token == tokens.token)
        val saved = withContext(Dispatchers.IO) { saveDailyReview(token, snapshot, html) }
        if (!saved.isSuccessful || saved.body()?.success != true) error("保存未成功，编辑内容已保留")
        if (token == tokens.token && mutation == id) {
            // When the save response carries no data, a review is built from the submitted HTML
            // instead.
            val updated = saved.body()?.data ?: DailyReview(snapshot.day, html)
            // Only the first ten characters of each date are compared with the day, so a longer
            // timestamped date on that day is also removed. Appending updated leaves exactly one
            // entry for the day.
            val replaced = _state.value.reviews.filterNot {
                it.date.take(10) == snapshot.day
            } + updated
            _state.value = _state.value.copy(
                reviews = replaced,
                busy = false,
            )
            onSuccess()
            load()
        }
    } catch (error: CancellationException) {
        // Cancellation must propagate rather than be reported as a failed save.
        throw error
    } catch (error: Exception) {
        if (token == tokens.token && mutation == id) {
            _state.value = _state.value.copy(
                busy = false,
                error = error.message ?: "保存失败，编辑内容已保留。",
            )
        }
    }
}
