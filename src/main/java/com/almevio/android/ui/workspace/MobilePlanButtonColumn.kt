/*
 * Shows the purchase button for the currently selected plan, with a short payment note under it.
 * The button label and its enabled state are both derived from `state`, `info`, `selected` and
 * `isPaid`; a press only calls `onBuy`.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.MobilePlanButtonColumn(
    state: MobilePortalState,
    info: MobileMemberInfo?,
    selected: String,
    onBuy: () -> Unit,
    scheme: ColorScheme,
    isPaid: Boolean,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Button(onClick = onBuy, modifier = Modifier.fillMaxWidth().height(46.dp),
            enabled = state.loaded && !state.busy && info?.amount(selected) != null, shape = RoundedCornerShape(14.dp),
        ) {
            // The label is "续费" when `isPaid` is true and "开通" otherwise, followed by the plan
            // name and " · ¥amount" when an amount exists. For example, a paid user with amount
            // "30" sees "续费", the plan name, then " · ¥30".
            Text("${if (isPaid) "续费" else "开通"}${MobilePortalRules.planName(selected)}${info?.amount(selected)?.let { " · ¥$it" } ?: ""}", fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Text("单次付款，不自动续费 · 优先拉起微信小程序直接支付，返回 App 自动刷新权益。", color = scheme.onSurfaceVariant, fontSize = 11.sp)
    }
}
