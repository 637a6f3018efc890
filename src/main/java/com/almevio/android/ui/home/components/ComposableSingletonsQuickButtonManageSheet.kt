/*
 * Supplies a single shared close icon for a quick button management sheet; unlike the other close
 * icons it sets no tint, so Icon takes its default color from the surrounding content color.
 */
package com.almevio.android.ui.home.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsQuickButtonManageSheet {

    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "关闭")
    }
}
