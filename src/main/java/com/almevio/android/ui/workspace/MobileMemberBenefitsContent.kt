/*
 * Wraps the benefits for member `m` in a full-width card with 18dp rounded corners and a thin
 * outline. The items come from `MobilePortalRules.benefits` and are handed to
 * `MobileMemberBenefitsList` unchanged.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun MobileMemberBenefitsContent(
    m: MobileMemberInfo?,
    colors: ColorScheme,
 ) {
    // The items are recomputed from `m` on every recomposition, and `m` is passed through even
    // when it is null.
    val items = MobilePortalRules.benefits(m)
    // The surface colour is forced fully opaque. The border is 0.5dp of `outlineVariant` at 55%
    // alpha, giving a faint edge.
    Surface(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = colors.surface.copy(alpha = 1f),
        border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.55f)),
    ) {
        MobileMemberBenefitsList(colors = colors, items = items)
    }
 }
