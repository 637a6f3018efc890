/*
 * Shows one small, muted notice line inside a lazy list item, saying existing records are kept,
 * the current account's actual entitlements apply, and lifetime members need not buy again.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.RecordNoticeText(
    colors: ColorScheme
) {
    Text(
        text = "已有记录会保留。请以当前账号的实际权益为准，终身会员无需重复购买。",
        modifier = Modifier.padding(horizontal = 2.dp),
        color = colors.onSurfaceVariant,
        fontSize = 11.sp
    )
}
