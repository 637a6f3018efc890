/*
 * Draws one star in a rating row, tinted gold when its position is within the current rating.
 */
package com.almevio.android.ui.home.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
internal fun RatingStarContent(index: Int, rating: MutableState<Int>) {
    Icon(
        imageVector = Icons.Default.Star,
        contentDescription = "$index 星",
        tint = if (index <= rating.value) {
            Color(0xFFFFD700)
        } else {
            MaterialTheme.colorScheme.outline
        }
    )
}
