/*
 * Renders a code string as a compact, extra-bold, gold monospace label. It is an object of type
 * @Composable () -> Unit, so it can be passed wherever a composable content slot is expected.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The code is shown exactly as given, so an empty string still produces a padded but blank label.
 */
internal class LifetimeBlackGoldCrownCodeText(private val code: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            code,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = GoldLight,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = FontFamily.Monospace,
        )
    }
}
