/*
 * Shows one sample question as a single 11sp line, ending long samples with an ellipsis instead of
 * wrapping.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
internal fun MobileTagAdvisorSampleText(sample: String) {
    Text(
        text = sample,
        fontSize = 11.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
