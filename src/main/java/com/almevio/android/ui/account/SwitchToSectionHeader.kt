/*
 * Supplies a LazyItemScope lambda for use as list item content that passes the heading "切换到"
 * (switch to) to SectionLabel.
 */
package com.almevio.android.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val SwitchToSectionHeader: @Composable LazyItemScope.() -> Unit = {
    SectionLabel("切换到")
}
