/*
 * Records whether the pager's current page is zoomed in, as a suspend block that takes a
 * CoroutineScope and never uses it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class CurrentPageZoomUpdate(
    private val pagerState: PagerState,
    private val page: Int,
    private val scale: MutableFloatState,
    private val currentZoomed: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (pagerState.currentPage == page) {
            // Only the current page writes the shared flag, so other pages' blocks leave it alone;
            // a scale of 1.04 gives false and 1.2 gives true.
            currentZoomed.value = scale.floatValue > 1.05f
        }
    }
}
