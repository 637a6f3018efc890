/*
 * Small pill badges beside member-only options: ProBadge for members, XianMianBadge (限免) for
 * everyone else.
 */
package com.almevio.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A 999dp corner radius exceeds any badge height, so both ends become full semicircles.
 */
@Composable
private fun PillBadge(text: String, color: Color, background: Color) {
    Text(
        text = text,
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .background(background, RoundedCornerShape(999.dp))
            .padding(horizontal = 6.dp, vertical = 1.dp)
    )
}

/**
 * Same pill shape as every badge here; only the text and the colour pair differ.
 */
@Composable
fun ProBadge() = PillBadge("PRO", Color(0xFFB45309), Color(0xFFFEF3C7))

/**
 * Shares PillBadge with ProBadge, with its own text and red-toned colours.
 */
@Composable
fun XianMianBadge() = PillBadge("限免", Color(0xFFDC2626), Color(0xFFFEE2E2))
