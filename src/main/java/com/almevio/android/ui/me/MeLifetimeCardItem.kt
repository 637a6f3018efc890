/*
 * Builds one clickable card for a lazy list and returns it as a composable item lambda, so the
 * list adds it by calling the lambda inside its item scope. The outer rounded Surface always shows
 * the join milestone for joinDays, with a thin translucent outline and no elevation. When isPaid
 * is false, a primary-colored banner with two text lines and a chevron is added below it. Both the
 * card and the banner get their click from MeCardClickAction built on the same onNavigate. The
 * outer action is remembered per onNavigate, so it is only rebuilt when a different callback
 * arrives.
 */
package com.almevio.android.ui.me

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.almevio.android.ui.navigation.Screen

/** Clickable card item of the "me" list, built around the join milestone. */
@OptIn(ExperimentalMaterial3Api::class)
internal fun MeLifetimeCardItem(
    onNavigate: (Screen) -> Unit,
    colors: ColorScheme,
    state: MeState,
    joinDays: Int?,
    isPaid: Boolean,
): @Composable LazyItemScope.() -> Unit = {
    Surface(
        onClick = remember(onNavigate) { MeCardClickAction(onNavigate) },
        shape = RoundedCornerShape(18.dp),
        color = colors.surface.copy(alpha = 1f),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.55f)),
        content = {
            Column(
                content = {
                    JoinMilestoneCard(joinDays = joinDays)
                    if (!isPaid) {
                        // Runs only when isPaid is false, so paid users see the milestone card
                        // alone with no gap below it. The 12 dp spacer keeps the banner apart from
                        // the milestone content above it inside the shared Column.
                        Spacer(modifier = Modifier.height(12.dp))
                        // The banner is a Surface with its own onClick nested inside the outer
                        // clickable Surface, so Compose gives taps on the banner to this inner
                        // handler and not to the card. Its action is built from the same
                        // onNavigate, but a new one is created on every recomposition because it
                        // is not remembered. The Row fills the width, and the text column takes
                        // weight 1f of the space, which pushes the chevron to the end edge.
                        Surface(
                            onClick = MeCardClickAction(onNavigate),
                            shape = RoundedCornerShape(16),
                            color = colors.primary,
                            contentColor = Color.White,
                            content = {
                                Row(
                                    modifier =
                                        Modifier.fillMaxWidth()
                                            .padding(14.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                    content = {
                                        Column(
                                            modifier = Modifier.weight(1f),
                                            verticalArrangement = Arrangement.spacedBy(4.dp),
                                            content = {
                                                Text(
                                                    text = "\u89e3\u9501\u7da6\u4e48\u65cf",
                                                    style =
                                                        MaterialTheme.typography.titleSmall.copy(
                                                            fontWeight = FontWeight.SemiBold,
                                                        ),
                                                )
                                                Text(
                                                    text =
                                                        "\u4ee5\u533f\u540d\u8eab\u4efd\u5728\u65e0\u8bb0\u5fc6\u4e16\u754c\u53d1\u8868\u6164\u5a04\u843d\u6bc9\u8bb0\u5f55",
                                                    style = MaterialTheme.typography.bodySmall,
                                                    color = Color.White.copy(alpha = 0.86f),
                                                )
                                            },
                                        )
                                        Icon(
                                            imageVector = Icons.Outlined.ChevronRight,
                                            contentDescription = null,
                                        )
                                    },
                                )
                            },
                        )
                    }
                },
            )
        },
    )
}
