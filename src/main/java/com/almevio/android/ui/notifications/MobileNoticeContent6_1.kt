/*
 * Composable close icon button that passes taps straight to the onClose callback given at
 * construction and holds no state of its own.
 */
package com.almevio.android.ui.notifications

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** MobileNoticeContent 内嵌的 Compose lambda：关闭按钮。 */
internal class MobileNoticeContent6_1(
    private val onClose: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onClose) {
            // A non-null content description lets screen readers announce what the button does.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "关闭",
            )
        }
    }
}
