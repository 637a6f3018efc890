/*
 * Composable grid icon for the gallery view-mode button, tinted with the theme's primary color
 * when the given mode is GALLERY and with a dimmed black otherwise.
 */
package com.almevio.android.ui.review

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.almevio.android.viewmodel.DailyReviewViewModel

internal class GalleryModeIcon(private val viewMode: DailyReviewViewModel.ViewMode) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val tint = if (viewMode == DailyReviewViewModel.ViewMode.GALLERY) {
            MaterialTheme.colorScheme.primary
        } else {
            // Opaque black copied at alpha 0.4 gives a fixed dimmed color that does not follow the
            // theme's color scheme.
            Color(0xFF000000).copy(alpha = 0.4f)
        }
        Icon(
            imageVector = Icons.Default.GridView,
            contentDescription = "看板模式",
            tint = tint
        )
    }
}
