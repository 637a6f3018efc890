/*
 * Makes a click handler that sets the rating to this star's index.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

private fun setRatingAction(index: Int, rating: MutableState<Int>) = {
    rating.value = index
}
