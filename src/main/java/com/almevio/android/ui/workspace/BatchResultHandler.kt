/*
 * Handles a batch add's outcome from its added count and success flag: success closes batching,
 * clears the error and shows a short toast with the count.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

internal class BatchResultHandler(
    private val context: Context,
    private val batchingState: MutableState<Boolean>,
    private val batchErrorState: MutableState<String?>
) : (Int, Boolean) -> Unit {
    override fun invoke(added: Int, success: Boolean) {
        if (success) {
            batchingState.value = false
            batchErrorState.value = null
            Toast.makeText(context, "已批量添加 $added 条待办", Toast.LENGTH_SHORT).show()
        } else {
            // On failure batching stays open; an added count above zero gives the partial-save
            // message, while zero or less gives the plain retry message.
            batchErrorState.value =
                if (added > 0) "已添加 $added 条，其余保存失败，可修改后重试"
                else "批量添加失败，请重试"
        }
    }
}
