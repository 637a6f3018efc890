/*
 * Toggles the rating state that the star icons and the confirm action share.
 */
package com.almevio.android.ui.home.components

// Selects the star, or clears the rating when the same star is tapped again.
internal class RatingStarToggle(private val star: Int, private val tempRating: androidx.compose.runtime.MutableState<Int>) : () -> Unit {
    override fun invoke() {
        val current = tempRating.value
        // With a rating of 3, tapping star 3 resets it to 0, and tapping star 5 sets it to 5.
        tempRating.value = if (current == star) 0 else star
    }
}
