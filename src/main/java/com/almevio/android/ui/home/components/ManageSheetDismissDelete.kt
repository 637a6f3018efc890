/*
 * Returns a callback that cancels the pending delete by clearing the holder without deleting
 * anything.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.QuickButton

internal fun manageSheetDismissDelete(showDeleteConfirm: MutableState<QuickButton?>): () -> Unit {
    return { showDeleteConfirm.value = null }
}
