/*
 * Closes the editor and clears both editingDate and selectedReview, so the next open starts only
 * from what the opening action sets.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.DailyReview

internal class ResetEditorAction(
    private val showEditorScreen: MutableState<Boolean>,
    private val editingDate: MutableState<String?>,
    private val selectedReview: MutableState<DailyReview?>
) : () -> Unit {
    override fun invoke() {
        showEditorScreen.value = false
        editingDate.value = null
        selectedReview.value = null
    }
}
