/*
 * A star click sets the rating to that star, but clicking the current one (star 3 at rating 3)
 * resets it to 0.
 */
package com.almevio.android.ui.recordedit

/** RatingSection 星点击切换 onClick */
internal class RatingStarAction(private val onRatingChange: (Int) -> Unit, private val rating: Int, private val star: Int) {
    operator fun invoke() { onRatingChange(if (rating == star) 0 else star) }
}
