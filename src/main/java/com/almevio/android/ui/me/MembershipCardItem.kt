/*
 * Draws the membership card as one lazy-list item. Colors come from isPaid: fixed colors when
 * paid, and a tinted theme primary otherwise. A clickable rounded Surface passes those colors,
 * along with membership and state, to MembershipCardContent. The click handler is a
 * MembershipCardClick kept in the composition and rebuilt only when onNavigate changes instance.
 * Trace events bracket the body while tracing is active.
 */
package com.almevio.android.ui.me

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.almevio.android.data.model.SubscriptionDetail
import com.almevio.android.ui.navigation.Screen

import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

internal class MembershipCardItem(
    private val isPaid: Boolean,
    private val colors: ColorScheme,
    private val onNavigate: (Screen) -> Unit,
    private val membership: SubscriptionDetail?,
    private val state: MeState
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Nothing changed since the last composition: skip this item
        if ((changed and 0x51) == 0x10 && composer.skipping) {
    composer.skipToGroupEnd()
    return
}
// The early return above runs before traceEventStart, so only this path needs the matching
// traceEventEnd below.
if (isTraceInProgress()) {
    traceEventStart(1659994246, changed, -1, "com.almevio.android.ui.me.MeContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MeScreen.kt:227)")
}
// The unpaid background is primary at 11% alpha, so it follows the light or dark theme.
val membershipBackground = if (isPaid) Color(0xFFFFF4D6) else colors.primary.copy(alpha = 0.11f)
                val membershipContent = if (isPaid) Color(0xFFC98A10) else colors.primary
                // Click handler is remembered until onNavigate changes
                composer.startReplaceableGroup(-1242112539)
                val invalid = composer.changedInstance(onNavigate)
                var remembered = composer.rememberedValue()
                // Composer.Empty means the slot was never filled, so the first pass always builds
                // the handler; later passes reuse it while onNavigate stays the same instance.
                if (invalid || remembered === Composer.Empty) {
                    remembered = MembershipCardClick(onNavigate)
                    composer.updateRememberedValue(remembered)
                }
                composer.endReplaceableGroup()
                // The Surface is transparent with a 0.5dp border, which is fixed when paid and
                // outlineVariant at 55% alpha otherwise.
                Surface(onClick = remembered as () -> Unit, shape = RoundedCornerShape(18.dp), color = Color.Transparent, border = BorderStroke(0.5.dp, if (isPaid) Color(0xFFEBD7A7) else colors.outlineVariant.copy(alpha = 0.55f)), content = composableLambda(composer, -1316725743, true, MembershipCardContent(membershipBackground, colors, membershipContent, membership, isPaid, state)) as @Composable () -> Unit)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
    }
}
