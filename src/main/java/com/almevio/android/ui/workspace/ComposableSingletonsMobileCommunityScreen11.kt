/*
 * Holds one shared fixed label with a RowScope receiver, in the default text style.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsMobileCommunityScreen11 {
    @JvmField
    val moreCommentsLabel: @Composable (RowScope.() -> Unit) = { Text("更多评论") }
}
