/*
 * Returns a click handler that opens a date picker at the stored end date, or at today when that
 * value is empty or can't be parsed. It saves the picked date as zero-padded year-month-day.
 */
package com.almevio.android.ui.todo

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.Calendar

fun repeatEndDateClickHandler(
    context: Context,
    repeatEndDateState: MutableState<String>
): () -> Unit = {
    val calendar = Calendar.getInstance()
    if (repeatEndDateState.value.isNotEmpty()) {
        // Start the picker at the stored "yyyy-MM-dd" date; keep today if it can't be parsed.
        try {
            val parts = repeatEndDateState.value.split("-")
            // Calendar months are zero-based, so a stored month of 3 is set as 2, and the save
            // callback adds the one back.
            calendar.set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt())
        } catch (e: Exception) {
        }
    }
    DatePickerDialog(
        context,
        { _, year, month, dayOfMonth ->
            repeatEndDateState.value = String.format(java.util.Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth)
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    ).show()
}
