/*
 * Builds a lazy-list item with a text button that calls onSupport when tapped.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal fun MobileOrderSupportButton(
    onSupport: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    TextButton(
        onClick = onSupport,
        modifier = Modifier,
        enabled = true,
        content = { ComposableSingletonsMobilePortalScreens16() },
    )
}
