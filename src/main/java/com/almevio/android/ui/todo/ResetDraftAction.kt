/*
 * Resets the date, schedule and recurring flag to empty defaults. It still marks the date as
 * touched, even though the date is now empty.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import com.almevio.android.ui.workspace.MobileScheduleDraft

private fun resetDraft(
    dateTouched: MutableState<Boolean>,
    date: MutableState<String>,
    schedule: MutableState<MobileScheduleDraft>,
    recurring: MutableState<Boolean>,
) {
    dateTouched.value = true
    date.value = ""
    schedule.value = MobileScheduleDraft()
    recurring.value = false
}
