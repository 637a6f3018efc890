/*
 * Returns a click handler that only ever sets the dialog flag true.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

fun openTagDialog(showTagDialog: MutableState<Boolean>): () -> Unit = { showTagDialog.value = true }
