/*
 * Renders one lazy-list row under a saved review, with a fixed hint on the left saying the entry
 * has images or layout and can still be added to. When the review content yields image entries, a
 * tinted, tappable thumbnail strip appears on the right. A tap writes that list into the shared
 * gallery state and resets the shared index to 0.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.DailyReview

internal class MobileImprintGalleryRow(
    private val colors: ColorScheme,
    private val review: DailyReview,
    private val gallery: MutableState<List<String>>,
    private val galleryIndex: MutableIntState
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("这篇包含图片或排版，可继续追加内容。", Modifier.weight(1f), color = colors.onSurfaceVariant, fontSize = 12.sp)
            // Recomputed from review.content on every recomposition; an empty result hides the
            // thumbnail surface entirely.
            val list = MobileImprintRules.images(review.content)
            // The index is reset together with the list so an older position cannot point past the
            // end of a shorter list.
            if (list.isNotEmpty()) Surface({ gallery.value = list; galleryIndex.intValue = 0 }, shape = RoundedCornerShape(10.dp), color = colors.primary.copy(alpha = 0.1f), content = MobileImprintGalleryThumbs(list, colors))
        }
    }
}
