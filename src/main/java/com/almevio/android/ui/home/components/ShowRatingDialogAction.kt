/*
 * Callback that shows the rating dialog by setting a shared MutableState flag to true.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class ShowRatingDialogAction(
    private val showRatingDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRatingDialog.value = true
    }
}
