/*
 * Draws the search-state footer that tells free users how many recent days search covers. Tapping
 * anywhere on the row calls onMembership. A crown, the message and a link sit in one vertically
 * centred row.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight

/** 搜索态会员锁脚注：点击触发 onMembership。 */
@Composable
internal fun LazyItemScope.MembershipLockItem(
    scheme: ColorScheme,
    onMembership: () -> Unit,
    days: Int?,
) {
    // The click and the test tag sit on the whole row, so a tap anywhere triggers onMembership,
    // and UI tests find it by record-search-lock.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(miniDp(18)))
            .background(scheme.surface)
            .clickable(onClick = onMembership)
            .padding(horizontal = miniDp(20), vertical = miniDp(18))
            .testTag("record-search-lock"),
        horizontalArrangement = Arrangement.spacedBy(miniDp(10)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("👑", fontSize = miniSp(26))
        // weight(1f) gives the message all leftover width, so the crown and link keep their
        // natural size. With days = 30 the message reads 免费版仅搜索近 30 天.
        Text(
            text = if (days != null) "免费版仅搜索近 $days 天 · 开通会员检索全部历史" else "免费版仅搜索近期记录 · 开通会员检索全部历史",
            modifier = Modifier.weight(1f),
            color = scheme.onSurfaceVariant,
            fontSize = miniSp(22),
        )
        Text(
            text = "了解 ›",
            color = scheme.primary,
            fontSize = miniSp(22),
            fontWeight = FontWeight.Bold,
        )
    }
}
