package com.almevio.android.ui.recordedit

/**
 * Computes the new rating value when [star] is tapped:
 * - tapping the currently selected star clears it → rating becomes 0
 * - otherwise the rating becomes [star]
 */
internal class StarRatingAction(
    private val onRatingChange: (Int) -> Unit,
    private val rating: Int,
    private val star: Int,
) : () -> Unit {
    override fun invoke() {
        // With rating 3, tapping star 3 sends 0 and tapping star 5 sends 5.
        onRatingChange(if (rating == star) 0 else star)
    }
}
