/*
 * Wraps caller-supplied trial content as a lazy-list item and invokes it unchanged.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.MobileTrialItem(
    trialContent: @Composable () -> Unit,
) {
    trialContent()
}
