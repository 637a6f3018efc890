/*
 * Emits the single support-email contact entry, so this section calls no HelpDivider.
 */
package com.almevio.android.ui.help

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object HelpScreenLambda8 {
    @Composable
    fun ColumnScope.invoke() {HelpFeatureItem(
                    icon = "✉️",
                    title = "邮件联系",
                    description = "如有问题或建议，欢迎发送邮件至 support@mail.example"
                )
}
}
