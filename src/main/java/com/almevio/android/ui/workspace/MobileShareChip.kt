/*
 * The home screen's pill that opens the share dialog (MobileShareDialog).
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Tapping anywhere on the pill calls onClick; the chip holds no state of its own.
 */
@Composable
fun MobileShareChip(onClick: () -> Unit) {
    // A 999dp corner radius is larger than half of any height this chip will have, so the shape
    // always renders as a full pill; the fill is the primary colour at 12% alpha behind
    // full-strength primary text.
    Surface(onClick = onClick, shape = RoundedCornerShape(999.dp), color = MaterialTheme.colorScheme.primary.copy(alpha = .12f)) {
        // Text size is a fixed 11sp rather than going through miniSp like the record form pieces.
        Text(
            "分享成果",
            Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
            color = MaterialTheme.colorScheme.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold,
        )
    }
}
