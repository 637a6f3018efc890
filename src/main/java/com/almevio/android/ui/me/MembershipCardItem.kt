/*
 * Draws the membership card as one lazy-list item. Colors come from isPaid: fixed colors when
 * paid, and a tinted theme primary otherwise. A clickable rounded Surface passes those colors,
 * along with membership and state, to MembershipCardContent. The click handler is a
 * MembershipCardClick kept in the composition and rebuilt only when onNavigate changes instance.
 */
package com.almevio.android.ui.me

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.almevio.android.data.model.SubscriptionDetail
import com.almevio.android.ui.navigation.Screen

internal class MembershipCardItem(
    private val isPaid: Boolean,
    private val colors: ColorScheme,
    private val onNavigate: (Screen) -> Unit,
    private val membership: SubscriptionDetail?,
    private val state: MeState
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The unpaid background is primary at 11% alpha, so it follows the light or dark theme.
        val membershipBackground = if (isPaid) Color(0xFFFFF4D6) else colors.primary.copy(alpha = 0.11f)
        val membershipContent = if (isPaid) Color(0xFFC98A10) else colors.primary
        // Click handler is remembered until onNavigate changes
        val remembered = remember(onNavigate) { MembershipCardClick(onNavigate) }
        // The Surface is transparent with a 0.5dp border, which is fixed when paid and
        // outlineVariant at 55% alpha otherwise.
        Surface(onClick = remembered, shape = RoundedCornerShape(18.dp), color = Color.Transparent, border = BorderStroke(0.5.dp, if (isPaid) Color(0xFFEBD7A7) else colors.outlineVariant.copy(alpha = 0.55f)), content = MembershipCardContent(membershipBackground, colors, membershipContent, membership, isPaid, state))
    }
}
