/*
 * Renders 打开网页版完成绑定 (open the web version to finish binding) as plain text for a Row-scoped slot.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ComposableSingletonsMobilePortalScreens17() {
    Text("打开网页版完成绑定")
}
