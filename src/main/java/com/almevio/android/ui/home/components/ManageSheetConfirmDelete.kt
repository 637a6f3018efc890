/*
 * Confirms the pending delete by passing the stored button's id to onDelete and then clearing the
 * holder, which must be non-null when this runs.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.QuickButton

internal fun manageSheetConfirmDelete(
    showDeleteConfirm: MutableState<QuickButton?>,
    onDelete: (Int) -> Unit,
): () -> Unit = {
    showDeleteConfirm.value!!.id?.let { onDelete(it) }
    showDeleteConfirm.value = null
}
