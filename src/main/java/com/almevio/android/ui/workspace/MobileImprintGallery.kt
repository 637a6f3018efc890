/*
 * The full-screen swipeable image gallery with pinch zoom, shared by the imprint images and the
 * record dialog's photo preview (split out of MobileImprintImageContent.kt).
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage

@Composable
fun MobileImprintGallery(
    images: List<String>,
    initial: Int,
    origin: String,
    onDismiss: () -> Unit,
) {
    // Returning before rememberPagerState means an empty list shows no dialog. It also keeps
    // coerceIn below from getting an empty range of 0..-1.
    if (images.isEmpty()) return
    // An out-of-range start is clamped. With 4 images, initial 9 opens page 3 and initial -2 opens
    // page 0.
    val pagerState = rememberPagerState(
        initialPage = initial.coerceIn(0, images.size - 1),
        pageCount = { images.size },
    )
    // This flag is shared by all pages and disables pager swiping while set, so a pan drag moves
    // the zoomed image instead of flipping pages. It holds whatever the last gesture on any page
    // wrote.
    var currentZoomed by remember { mutableStateOf(false) }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize(), color = Color.Black) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                userScrollEnabled = !currentZoomed,
                key = { it }
            ) { page ->
                var scale by remember { mutableFloatStateOf(1f) }
                // Scale and translation are remembered inside each page's composition. Pages keyed
                // by index keep their own zoom only while that page stays composed.
                var translation by remember { mutableStateOf(Offset.Zero) }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black)
                        .pointerInput(page) {
                            // pointerInput is keyed by page, so gesture detection restarts for a
                            // different page. Each step multiplies scale by the pinch factor,
                            // clamped to 1..5: 4 × 1.5 = 6 becomes 5, and 1 × 0.8 stays 1.
                            detectTransformGestures { _, pan, gestureZoom, _ ->
                                scale = (scale * gestureZoom).coerceIn(1f, 5f)
                                // The 1.05 threshold treats a near-1 scale as unzoomed. For
                                // example, at 1.04 swiping is turned back on and translation snaps
                                // back to zero, which recenters the image.
                                currentZoomed = scale > 1.05f
                                translation = if (scale <= 1.05f) Offset.Zero else translation + pan
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The image falls back to the raw string when imageURL gives null.
                    // ContentScale.Fit shows the whole image at scale 1.
                    AsyncImage(
                        model = MobileImprintRules.imageURL(images[page], origin) ?: images[page],
                        contentDescription = "图片 ${page + 1}",
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                // Zoom and pan are applied in graphicsLayer at draw time, so
                                // layout and the pager's page size are unaffected.
                                scaleX = scale
                                scaleY = scale
                                translationX = translation.x
                                translationY = translation.y
                            },
                        contentScale = ContentScale.Fit
                    )
                }
            }
            // This bar is declared after the pager inside the Surface, so it draws over the top of
            // the images instead of pushing them down.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.4f))
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Outlined.Close, contentDescription = "关闭", tint = Color.White)
                }
                Spacer(Modifier.weight(1f))
                // currentPage is zero-based, hence the +1. The third of five images reads 3 / 5.
                Text("${pagerState.currentPage + 1} / ${pagerState.pageCount}", color = Color.White, fontSize = 13.sp)
            }
        }
    }
}
