/*
 * Adds one lazy-grid cell per timeline photo: a square, cropped image with an optional time label
 * and a corner badge. Selection is kept as a shared, ordered list of photo sources. Each cell
 * takes its border and badge number from that list. A tap passes the cell's current selection
 * flag, the photo and the shared state to onPhotoClick, so that list drives every cell's look.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * The timeline-photo gallery cells: a square image per photo, an optional time label, and a
 * numbered badge showing the photo's position in the current selection.
 */
private fun LazyGridScope.mobileImprintTimelineGallerySection(
    photos: List<MobileImprintTimelinePhoto>,
    scheme: ColorScheme,
    selectedSrcs: MutableState<List<String>>,
    origin: String,
) {
    // Cells are keyed through photoKey rather than by position, so a cell keeps its identity when
    // the list is reordered; keys must be unique, since the lazy grid rejects duplicates.
    items(
        photos.size,
        key = { index -> photoKey(photos[index]) },
    ) { index ->
        val photo = photos[index]
        // Reading the state's value here makes each cell recompose when the selection changes;
        // indexOf takes the first match, so photos sharing a src share one slot. Example:
        // selection ["b","a"] gives photo "a" index 1.
        val selectedIndex = selectedSrcs.value.indexOf(photo.src)
        // A result of -1 from indexOf means the photo is not in the selection.
        val selected = selectedIndex >= 0
        // Clipping before the background keeps the tint inside the rounded corners; the border is
        // added only for selected cells.
        Box(
            modifier = Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(10.dp))
                .background(scheme.onSurface.copy(alpha = 0.06f))
                .then(
                    if (selected) Modifier.border(2.dp, scheme.primary, RoundedCornerShape(10.dp))
                    else Modifier,
                )
                .clickable { onPhotoClick(selected, photo, selectedSrcs) },
        ) {
            AsyncImage(
                // Falls back to the raw source when no resolved image URL is available.
                model = MobileImprintRules.imageURL(photo.src, origin) ?: photo.src,
                contentDescription = photo.caption.ifBlank { "时间线图片" },
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // A blank label draws nothing, so the label overlay appears only for photos with a
            // time.
            if (photo.timeLabel.isNotBlank()) {
                Text(
                    text = photo.timeLabel,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(4.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color.Black.copy(alpha = 0.55f))
                        .padding(horizontal = 5.dp, vertical = 1.dp),
                    color = Color.White,
                    fontSize = 10.sp,
                )
            }
            // The badge is always drawn: it is filled with the primary color when the photo is
            // selected and is a translucent dark ring when it is not.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(if (selected) scheme.primary else Color.Black.copy(alpha = 0.35f))
                    .border(1.2.dp, Color.White, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                if (selected) {
                    // Shows the 1-based selection order: selectedIndex 1 shows "2".
                    Text(
                        "${selectedIndex + 1}",
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
