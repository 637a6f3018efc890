/*
 * Draws a second login/register label that is identical to LoginRegisterButtonLabel but is a
 * separate object, so its text can change on its own.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 按钮登录/注册（主按钮）
 */
internal object LoginRegisterButtonSecondLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = "登录 / 注册"
        )
    }
}
