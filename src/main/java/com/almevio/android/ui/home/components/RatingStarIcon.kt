/*
 * Draws one star of the picker. It reads the same rating state the toggle writes, so every star
 * redraws when a tap changes the rating.
 */
package com.almevio.android.ui.home.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Filled star up to the current rating, outlined star above it.
internal class RatingStarIcon(private val star: Int, private val tempRating: androidx.compose.runtime.MutableState<Int>) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // Stars are compared with <=, so a rating of 0 leaves every star outlined and gray. With a
        // rating of 3, stars 1 to 3 are filled and amber, and higher stars are outlined. The
        // content description is the star number followed by a fixed suffix.
        Icon(
            imageVector = if (star <= tempRating.value) Icons.Default.Star else Icons.Default.StarBorder,
            contentDescription = "$star 星",
            modifier = Modifier.size(40.dp),
            tint = if (star <= tempRating.value) Color(0xFFFFB400) else Color.Gray
        )
    }
}
