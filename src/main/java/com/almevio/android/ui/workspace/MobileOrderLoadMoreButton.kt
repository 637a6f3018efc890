/*
 * Builds a lazy-list item holding a text button that calls onMore, enabled only once the state is
 * loaded and no request is busy.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal fun MobileOrderLoadMoreButton(
    onMore: () -> Unit,
    state: MobilePortalState,
): @Composable LazyItemScope.() -> Unit = {
    TextButton(
        onClick = onMore,
        modifier = Modifier,
        enabled = state.loaded && state.busy.not(),
        content = { ComposableSingletonsMobilePortalScreens14() },
    )
}
