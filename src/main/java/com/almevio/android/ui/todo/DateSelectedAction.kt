/*
 * Stores the given date string unchecked and marks the date as touched.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

private fun onDateSelected(
    dateTouched: MutableState<Boolean>,
    date: MutableState<String>,
    it: String,
) { dateTouched.value = true; date.value = it }
