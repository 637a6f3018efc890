/*
 * Renders the monthly, yearly and lifetime plans as a vertical stack of clickable cards, in that
 * fixed order. A card is active when its key equals `selected`, and the active card gets a tinted
 * fill and a stronger border. Prices, original prices, savings and early-bird data are read from
 * `MobileMemberInfo` for each key. Each card's body is handed to `PlanCardContent`. Clicking a
 * card reports its key through `onSelect`, and every card is disabled while `state.busy` is true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.MobilePlanListItem(
    selected: String,
    info: MobileMemberInfo?,
    state: MobilePortalState,
    scheme: ColorScheme,
    onSelect: (String) -> Unit,
    isLifetime: Boolean,
    showLifetimeDetail: MutableState<Boolean>,
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf("monthly", "yearly", "lifetime").forEach { key ->
            val active = selected == key
            val price = info?.amount(key)
            // When `info` is null or gives no original amount, the lifetime card falls back to the
            // fixed string "298" and the other plans get null.
            val original = info?.originalAmount(key) ?: if (key == "lifetime") "298" else null
            // A missing `info` yields a saving of 0 rather than null.
            val save = info?.saveAmount(key) ?: 0
            val early = info?.earlyBird(key)
            // The monthly average, daily average and saving versus monthly are computed only for
            // the yearly card; the other plans get null or 0.
            val amw = if (key == "yearly" && info != null) info.yearlyMonthlyAvg() else null
            val ayd = if (key == "yearly" && info != null) info.yearlyDailyAvg() else null
            val ysm = if (key == "yearly" && info != null) info.yearlySaveVsMonthly() else 0
            val points = MobilePortalRules.planPoints(key)
            // Remembering the click lambda keyed on `onSelect` and `key` reuses it across
            // recompositions. An active card uses `primary` at 8% alpha with a 1.5dp primary
            // border; an inactive one is opaque `surface` with a 0.5dp outline at 55% alpha.
            Surface(
                onClick = remember(onSelect, key) { { onSelect(key) } }, enabled = !state.busy,
                modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
                color = (if (active) scheme.primary else scheme.surface).copy(alpha = if (active) 0.08f else 1f),
                border = BorderStroke(if (active) 1.5.dp else 0.5.dp, if (active) scheme.primary else scheme.outlineVariant.copy(alpha = 0.55f)),
            ) {
                PlanCardContent(key, scheme, amw, save, early, isLifetime, info, showLifetimeDetail, points, ayd, active, original, price, ysm)
            }
        }
    }
}
