/*
 * Renders a centred card for a month whose calendar is locked. A bold header shows the year, the
 * month and how many imprints were written, and a hint explains that free users see only the most
 * recent freeDays days. A pill-shaped button sends them to membership. The card only reads
 * monthWritten and never changes it; the button only calls onMembership.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Locked-month notice shown to free users, with a button leading to the membership page.
@Composable
private fun ImprintInlineCalendarCardContent(
    year: Int,
    month: Int,
    colors: ColorScheme,
    freeDays: Int,
    onMembership: () -> Unit,
    monthWritten: MutableState<Set<String>>,
) {
    // Children are centred and spaced 8dp apart, inside 18dp horizontal and 16dp vertical padding.
    Column(
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Reading monthWritten.value during composition means replacing the set recomposes this
        // header. Because it is a Set, duplicate strings are counted once, so three distinct
        // entries show 3.
        Text(
            "${year}年${month}月 · 共 ${monthWritten.value.size} 篇印记",
            color = colors.onSurface, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold,
        )
        // freeDays is put into the text as given; the text itself holds no limit.
        Text(
            "免费版可查看最近 $freeDays 天月历，升级会员回看全部历史月份",
            color = colors.onSurfaceVariant, fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 18.sp,
        )
        // A 999dp corner radius is larger than the button's height, so its ends are fully rounded.
        Button(
            onClick = onMembership,
            shape = RoundedCornerShape(999.dp),
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 7.dp),
        ) { Text("会员", fontSize = 12.sp) }
    }
}
