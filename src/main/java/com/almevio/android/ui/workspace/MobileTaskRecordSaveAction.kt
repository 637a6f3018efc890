/*
 * Validates a linked-record form and, if it passes, starts saving it in the background. Invoking
 * it reads the start, end and content states and checks them. Any failure sets errorState and
 * stops there. Otherwise it sets busyState, reads the token and launches
 * MobileTaskRecordSaveRequest on the given scope, passing it the parsed dates, the row and the
 * states it may update.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.network.ApiService
import com.almevio.android.utils.TokenManager
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class MobileTaskRecordSaveAction(
    private val format: SimpleDateFormat,
    private val tokens: TokenManager,
    private val scope: CoroutineScope,
    private val startState: MutableState<String>,
    private val endState: MutableState<String>,
    private val contentState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
    private val api: ApiService,
    private val row: MobileTaskRow,
    private val onSuccess: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // runCatching turns a parse exception into null.
        val st = runCatching { format.parse(startState.value) }.getOrNull()
        val en = runCatching { format.parse(endState.value) }.getOrNull()
        // Formatting the parsed dates back must reproduce the input exactly
        if (
            st == null ||
            en == null ||
            format.format(st) != startState.value ||
            format.format(en) != endState.value ||
            !en.after(st) ||
            contentState.value.isBlank()
        ) {
            errorState.value = "请填写有效内容和起止时间，结束需晚于开始。"
            return
        }
        // Set before launching, so the save label changes at once.
        busyState.value = true
        val raw = tokens.getToken()
        scope.launch(
            block = MobileTaskRecordSaveRequest(
                api,
                st,
                en,
                row,
                raw,
                tokens,
                onSuccess,
                contentState,
                errorState,
                busyState
            )
        )
    }
}
