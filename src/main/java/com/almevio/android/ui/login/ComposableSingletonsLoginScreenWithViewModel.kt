/*
 * Holds one composable answer hint as an object field, so the same instance is reused; it shows
 * 14sp text in a fixed color.
 */
package com.almevio.android.ui.login

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

object ComposableSingletonsLoginScreenWithViewModelKt {
    internal val answerPlaceholder: @Composable () -> Unit = {
        Text(
            text = "请输入答案",
            color = Color(4290493371),
            fontSize = 14.sp
        )
    }
}
