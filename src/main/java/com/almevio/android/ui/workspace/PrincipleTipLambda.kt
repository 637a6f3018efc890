/*
 * Shows the answer's principleTip as small, padded, fixed-color text after a fixed prefix,
 * wherever a TagAskResult has arrived.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PrincipleTipLambda(
    private val ans: TagAskResult,
) {
    @Composable
    operator fun invoke() {
        Text(
            "\uD83D\uDCA1 原则提醒：" + ans.principleTip,
            modifier = Modifier.padding(10.dp),
            color = Color(0xFF78350F),
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
    }
}
