/*
 * Forwards a chosen rating into the shared integer state, storing the value as given.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState

internal class MobileSupplementRatingHandler(
    private val rating: MutableIntState
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        rating.intValue = value
    }

}
