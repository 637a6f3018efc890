/*
 * Keeps three composable lambdas as fields of one object, so each is created once and reused: a
 * faded grey 14sp hint, a 12sp medium-weight label, and a block that renders LoginScreen.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ComposableSingletonsLoginScreenKt {
    internal val lambda_1: @Composable () -> Unit = {
        Text(
            text = "请输入验证码",
            color = Color.Gray.copy(alpha = .5f),
            fontSize = 14.sp
        )
    }

    /**
     * The RowScope receiver fits row-based content slots, such as Material3 button content.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(
            text = "获取验证码",
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }

    internal val lambda_3: @Composable () -> Unit = {
        LoginScreen()
    }
}
