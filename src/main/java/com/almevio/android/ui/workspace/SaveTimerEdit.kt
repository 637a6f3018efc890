/*
 * Validates an edited start time and content, then saves them. Checking that the parsed date
 * formats back to the same text rejects inputs that the parser would accept but shift to a
 * different date. When validation fails, the code sets a message and does not call onSave. On
 * success it clears the message and passes the trimmed content and the start in epoch
 * milliseconds.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat

internal class SaveTimerEdit(
    private val original: String,
    private val value: MobileOpenRecord,
    private val onSave: (String, Long) -> Unit,
    private val time: MutableState<String>,
    private val formatter: SimpleDateFormat,
    private val content: MutableState<String>,
    private val validation: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Unchanged text keeps the stored start; edited text must parse and format back identically.
        val start = if (time.value == original) {
            value.start
        } else {
            // runCatching turns a parse exception into null, so bad text falls through to the
            // validation branch below.
            runCatching {
                val parsed = formatter.parse(time.value)
                parsed?.takeIf { date -> formatter.format(date) == time.value }?.time
            }.getOrNull()
        }
        // A start later than now also fails, and so does whitespace-only content, even when the
        // time is valid.
        if (start == null || start > System.currentTimeMillis() || content.value.isBlank()) {
            validation.value = "请填写有效内容，开始时间不能晚于现在。"
        } else {
            validation.value = null
            onSave(content.value.trim(), start)
        }
    }
}
