/*
 * Puts a page that is no longer the pager's current page back to scale 1 with no pan, so it is
 * unzoomed and centred when it is shown again; the scope argument is unused.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

private class OffPageZoomReset(
    private val pagerState: PagerState,
    private val page: Int,
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Both writes are skipped when the scale is already 1, and the current page keeps whatever
        // zoom the user set.
        if (pagerState.currentPage != page && scale.floatValue != 1f) {
            scale.floatValue = 1f
            // The offset is cleared together with the scale, because a pan only has room to move
            // when the scale is above 1.
            offset.value = Offset.Zero
        }
    }
}
