/*
 * Renders a single-row group whose tap goes to the caller's onConnections callback instead of an
 * in-app screen.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.PrintAndAiItem(
    onConnections: () -> Unit
) {
    PreferenceGroup("小印与 AI") {
        PreferenceRow(
            title = "AI 周报 · 小印 · AI 偏好",
            desc = "打开网页版设置，用同一账号登录",
            onClick = onConnections
        )
    }
}
