/*
 * Forwards each chosen integer, unchanged and unchecked, to mobileSupplementDialogSetRating for
 * the rating state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState

internal class MobileSupplementDialogRatingAction(
    private val rating: MutableIntState,
) : Function1<Int, Unit> {
    override fun invoke(it: Int) {
        mobileSupplementDialogSetRating(rating, it)
    }
}
