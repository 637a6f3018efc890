/*
 * Chooses the dismiss button's text according to whether the user holds lifetime status.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class IdentityDetailButtonLabel(private val isLifetime: Boolean) {
    @Composable
    operator fun invoke() {
        Text(if (isLifetime) "收下珍藏" else "知道了")
    }
}
