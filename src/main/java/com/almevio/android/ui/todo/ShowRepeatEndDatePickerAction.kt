/*
 * Opens the platform date picker for the repeat end date and writes the chosen day back into the
 * shared state as a yyyy-MM-dd string.
 */
package com.almevio.android.ui.todo

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.Calendar

internal class ShowRepeatEndDatePickerAction(
    private val context: Context,
    private val repeatEndDate: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        val cal = Calendar.getInstance()
        // Start the picker at the current end date (yyyy-MM-dd) when one is set
        if (repeatEndDate.value.isNotEmpty()) {
            try {
                val p = repeatEndDate.value.split("-")
                // Calendar months are zero-based, so the stored month is reduced by one. A
                // malformed string is swallowed and the picker stays on today.
                cal.set(p[0].toInt(), p[1].toInt() - 1, p[2].toInt())
            } catch (_: Exception) {}
        }
        DatePickerDialog(
            context,
            { _, y, m, d ->
                repeatEndDate.value = String.format(java.util.Locale.US, "%04d-%02d-%02d", y, m + 1, d)
            },
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).show()
    }
}
