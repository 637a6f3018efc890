/*
 * Small image pieces of the imprint workspace: one grid image (src with alt text), a block of
 * single or grid images, the check card of the timeline photo sheet and the gallery thumbs label.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One grid image: its source plus alt text, which defaults to empty.
 */
data class MobileImprintGridImageItem(val src: String, val alt: String = "")

/**
 * An image block is either one standalone image or a group laid out as a grid.
 */
sealed class MobileImprintImageBlock {
    data class Single(val item: MobileImprintGridImageItem) : MobileImprintImageBlock()
    data class Grid(val group: MobileImprintGridGroup) : MobileImprintImageBlock()
}

/**
 * The source is passed in rather than read from the photo. The photo's caption becomes the alt
 * text.
 */
internal fun MobileImprintTimelinePhoto.toGridImageItem(src: String) = MobileImprintGridImageItem(src, caption)

/**
 * A square card that fills the width. When checked, it adds a 2dp primary border and a white ✓ at
 * the top end. The mark is drawn after content, so it sits on top.
 */
@Composable
internal fun MobileImprintCheckCard(checked: Boolean, onClick: () -> Unit, content: @Composable () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().aspectRatio(1f),
        shape = RoundedCornerShape(10.dp),
        border = if (checked) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
    ) {
        Box {
            content()
            if (checked) Text("✓", Modifier.align(Alignment.TopEnd).padding(4.dp), color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Returns a composable lambda rather than being composable itself, so callers can pass it as a
 * slot. Four images read "4 张图".
 */
internal fun MobileImprintGalleryThumbs(list: List<String>, colors: ColorScheme): @Composable () -> Unit = {
    Text("${list.size} 张图", Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = colors.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}
