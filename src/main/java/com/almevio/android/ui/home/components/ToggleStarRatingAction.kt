/*
 * Sets tempRating to this star when invoked; for example, with a rating of 3, star 5 gives 5 while
 * star 3 gives 0.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

private class ToggleStarRatingAction(
    private val star: Int,
    private val tempRating: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Tapping the currently selected star clears the rating
        tempRating.value =
            if (tempRating.value == star) {
                0
            } else {
                star
            }
    }
}
