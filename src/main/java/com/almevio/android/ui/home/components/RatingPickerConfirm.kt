/*
 * Reads the shared rating state only when confirmation runs, so the callback receives the last
 * value the stars set.
 */
package com.almevio.android.ui.home.components

// Passes the currently picked rating to the callback.
internal class RatingPickerConfirm(private val onRatingSelected: (Int) -> Unit, private val tempRating: androidx.compose.runtime.MutableState<Int>) : () -> Unit {
    override fun invoke() {
        onRatingSelected(tempRating.value)
    }
}
