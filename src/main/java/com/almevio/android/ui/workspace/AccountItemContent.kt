/*
 * Draws one tappable account card for a lazy list: a circular avatar, the nickname with a fixed
 * caption under it, and a trailing chevron. A tap anywhere on the card calls onNative. The avatar
 * is loaded with Coil when a path is present; otherwise a tinted circle shows one initial.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * As an extension on LazyItemScope, this can only be called from inside a lazy list item.
 */
@Composable
internal fun LazyItemScope.AccountItemContent(
    colors: ColorScheme,
    onNative: () -> Unit,
    info: MobileAccountInfo,
) {
    // Alpha 1 keeps the card opaque whatever alpha the scheme's surface color carries.
    Surface(
        onClick = onNative,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = colors.surface.copy(alpha = 1f),
        border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.55f)),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 13.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // isBlank sends an empty or whitespace-only avatar, such as "  ", to the initial
            // placeholder instead of a network load.
            if (!info.avatar.isBlank()) {
                // Absolute and data URLs are used as they are; relative paths are resolved against the portal host.
                val avatar = if (listOf("https://", "http://", "data:").any { info.avatar.startsWith(it) }) {
                    info.avatar
                } else {
                    com.almevio.android.network.RetrofitClient.baseUrl.substringBefore("api/") + info.avatar.removePrefix("/")
                }
                // Crop with the circular clip fills the 52dp circle edge to edge and cuts off
                // overflow instead of letterboxing.
                AsyncImage(
                    model = avatar,
                    contentDescription = "\u66f4\u6362\u5934\u50cf",
                    modifier = Modifier
                        .size(52.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Same 52dp footprint as the image, so the row does not shift. take(1) shows only
                // the first character, and the circle stays empty when both nickname and email are
                // empty.
                Box(
                    modifier = Modifier
                        .size(52.dp)
                        .clip(CircleShape)
                        .background(colors.primary.copy(alpha = 0.12f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Initial of the nickname, or of the e-mail when no nickname is set.
                    Text(
                        text = (if (info.nickname.isBlank()) info.email else info.nickname).take(1),
                        color = colors.primary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // weight(1f) gives the text all the width left over, which pins the chevron to the
            // right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // A blank nickname shows a fixed fallback label instead.
                Text(
                    text = if (info.nickname.isBlank()) "\u672a\u8bbe\u7f6e\u6635\u79f0" else info.nickname,
                    color = colors.onSurface,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                Text(
                    text = "\u66f4\u6362\u5934\u50cf",
                    color = colors.primary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // A null description keeps this decorative icon out of accessibility reading.
            Icon(
                imageVector = Icons.Outlined.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.onSurfaceVariant.copy(alpha = 0.65f),
            )
        }
    }
}
