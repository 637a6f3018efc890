/*
 * Wraps rating confirmation as a no-argument function that passes tempRating's value at invoke
 * time to onRatingSelected.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

private class SelectRatingAction(
    private val onRatingSelected: (Int) -> Unit,
    private val tempRating: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        onRatingSelected(tempRating.value)
    }
}
