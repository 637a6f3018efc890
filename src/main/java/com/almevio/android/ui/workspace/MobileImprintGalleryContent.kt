/*
 * Full-screen image gallery: a horizontal pager fills the box with one MobileImprintGalleryPage
 * per page, a top row overlays a counter pill and a round close button, and a bottom hint appears
 * when there are several images. The shared currentZoomed state links them: every page receives
 * it, and while it is true the pager's user scrolling is off, so a drag cannot change pages while
 * an image is zoomed. onDismiss goes both to each page and to the close button, so either one can
 * close the gallery.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the pager state, the images, the zoom flag, the dismiss callback and origin, so calling
 * the instance renders the gallery as a composable; origin is only forwarded to the pages.
 */
private class MobileImprintGalleryContent(
    private val pagerState: PagerState,
    private val images: List<String>,
    private val currentZoomed: MutableState<Boolean>,
    private val onDismiss: () -> Unit,
    private val origin: String
) {
    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Declared first in the Box, so it is drawn beneath the control row and the hint,
            // which come later.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                userScrollEnabled = !currentZoomed.value
            ) { page ->
                MobileImprintGalleryPage(
                    pagerState = pagerState,
                    currentZoomed = currentZoomed,
                    onDismiss = onDismiss,
                    images = images,
                    origin = origin,
                    page = page
                )
            }

            // statusBarsPadding keeps the controls below the status bar, and the weighted Spacer
            // pushes the close button to the far right edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A 999.dp corner radius is larger than the counter's height, so its translucent
                // background becomes a fully rounded pill.
                Surface(
                    shape = RoundedCornerShape(999.dp),
                    color = Color.Black.copy(alpha = 0.55f)
                ) {
                    MobileImprintGalleryCounter(pagerState = pagerState, images = images)
                }
                Spacer(Modifier.weight(1f))
                Surface(
                    onClick = onDismiss,
                    shape = CircleShape,
                    color = Color.Black.copy(alpha = 0.55f)
                ) {
                    MobileImprintCloseIcon()
                }
            }

            // With only one image there is nothing to swipe to, so the hint is left out;
            // navigationBarsPadding keeps it above the navigation bar.
            if (images.size > 1) {
                Text(
                    text = "左右滑动连看 · 双击缩放",
                    color = Color.White.copy(alpha = 0.65f),
                    fontSize = 12.sp,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = 18.dp)
                )
            }
        }
    }
}
