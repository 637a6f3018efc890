/*
 * Draws the login/register label for the primary button and leaves the color and style to the
 * enclosing button.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 按钮登录/注册（主按钮）
 */
internal object LoginRegisterButtonLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The text matches LoginRegisterButtonSecondLabel, but changing one does not change the
        // other.
        Text(
            text = "登录 / 注册"
        )
    }
}
