/*
 * Replaces the whole schedule draft with the given one, with no field merged. It also marks time
 * as touched.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import com.almevio.android.ui.workspace.MobileScheduleDraft

private fun onTimeSelected(
    timeTouched: MutableState<Boolean>,
    schedule: MutableState<MobileScheduleDraft>,
    it: MobileScheduleDraft,
) { timeTouched.value = true; schedule.value = it }
