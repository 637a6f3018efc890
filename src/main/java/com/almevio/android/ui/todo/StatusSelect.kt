/*
 * Builds a click callback that sets the status state to the fixed value v.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal fun statusSelect(v: String, status: MutableState<String>): () -> Unit = {
    status.value = v
}
