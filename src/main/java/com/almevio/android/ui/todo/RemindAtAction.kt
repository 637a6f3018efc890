/*
 * Stores the given reminder value as it is, so a null leaves the reminder unset.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

private fun onRemindAtSelected(remindAt: MutableState<String?>, it: String?) { remindAt.value = it }
