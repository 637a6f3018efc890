/*
 * Builds one day card for a lazy list. The header shows a level-colored dot, the day number, an
 * optional relative-day tag, a ready-count badge and the weekday. Below it come the month-year
 * line and a scrollable row of five level pills. Each pill is a Surface: clicking it runs
 * ThemeAction with that pill's level and the shared titleState, and its label is LevelNameText.
 * The card keeps no state of its own. Highlighting follows currentLevel, all pills are disabled
 * while blocked is true, and the only read from state is the ready count looked up by dayNumber.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every input is a fixed val, so what the card shows changes only when a new instance is built.
 * The one exception is titleState, which ThemeAction reads at click time.
 */
internal class LevelCardItem(
    private val levelColor: Color,
    private val colors: ColorScheme,
    private val plainWords: Int,
    private val dayNumber: String,
    private val relDay: String,
    private val weekdayText: String,
    private val monthYearText: String,
    private val state: MobileImprintState,
    private val onTheme: (String, Int) -> Unit,
    private val titleState: MutableState<String>,
    private val currentLevel: Int,
    private val blocked: Boolean,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // The tint runs diagonally from a 14% wash of the level color at the top-left to opaque
        // surface at (520, 420) px. Past that point the end color is clamped, so larger cards stay
        // plain surface toward the bottom right.
        val brush = Brush.linearGradient(
            listOf(
                levelColor.copy(alpha = 0.14f),
                colors.surface.copy(alpha = 1f),
            ),
            start = Offset(0f, 0f),
            end = Offset(520f, 420f),
        )
        // Surface gives the rounded shape, hairline border and opaque base, and clips its content
        // to that shape. The inner Box paints the gradient over this base.
        Surface(
            shape = RoundedCornerShape(22.dp),
            color = colors.surface.copy(alpha = 1f),
            border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.35f)),
            shadowElevation = 0.dp,
        ) {
            Box(
                modifier = Modifier
                    .background(brush)
                    .padding(0.dp),
            ) {
                Column(Modifier.padding(14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The day dot is 6 dp when plainWords is positive and 5 dp for zero or
                        // negative values.
                        Box(
                            Modifier
                                .size(
                                    if (plainWords > 0) 6.dp
                                    else 5.dp,
                                )
                                .clip(CircleShape)
                                .background(
                                    levelColor,
                                ),
                        )
                        Spacer(Modifier.width(3.dp))
                        Text(
                            dayNumber,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = colors.onSurface,
                        )
                        // For an empty string, both the tag and its leading spacer are skipped, so
                        // no gap is left after the day number.
                        if (relDay.isNotEmpty()) {
                            Spacer(Modifier.width(6.dp))
                            Text(
                                relDay,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Medium,
                                color = colors.onSurfaceVariant,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(999.dp))
                                    .background(
                                        colors.onSurfaceVariant.copy(
                                            alpha = 0.08f,
                                        ),
                                    )
                                    .padding(horizontal = 6.dp, vertical = 1.dp),
                            )
                        }
                        // This weighted spacer takes up the leftover width, which pushes the badge
                        // and the weekday text to the right end of the row.
                        Spacer(Modifier.weight(1f))
                        // The count is looked up by the day-number string on every recomposition.
                        // Only a positive value shows the badge; zero or negative shows nothing.
                        val readyNodeCount = state.readyNodeCountFor(dayNumber)
                        if (readyNodeCount > 0) {
                            // A 999 dp corner radius is larger than half the badge's height, so
                            // the shape renders as a full capsule. The pills below use the same
                            // radius.
                            Row(
                                modifier = Modifier
                                    .padding(end = 6.dp)
                                    .clip(RoundedCornerShape(999.dp))
                                    .background(
                                        colors.primary.copy(
                                            alpha = 0.08f,
                                        ),
                                    )
                                    .padding(horizontal = 6.dp, vertical = 1.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(2.dp),
                            ) {
                                // The icon is decorative; with a null content description,
                                // accessibility services skip it and the number beside it carries
                                // the meaning.
                                Icon(
                                    Icons.Outlined.LocalOffer,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .height(9.dp),
                                    tint = colors.primary,
                                )
                                Text(
                                    "$readyNodeCount",
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Medium,
                                    color = colors.primary,
                                )
                            }
                        }
                        Text(
                            weekdayText,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Normal,
                            color = colors.onSurfaceVariant,
                        )
                    }
                    Spacer(Modifier.height(2.dp))
                    Text(
                        monthYearText,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal,
                        color = colors.onSurfaceVariant.copy(alpha = 0.7f),
                    )
                    Spacer(Modifier.height(8.dp))

                    // Mode pills
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(3.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .horizontalScroll(
                                rememberScrollState(),
                            )
                            .padding(0.dp),
                    ) {
                        // Levels 0 to 4 are paired with their pill labels. The number is what gets
                        // compared with currentLevel and what ThemeAction passes to onTheme.
                        val modes = listOf(
                            0 to "短记",
                            1 to "情绪",
                            2 to "脉络",
                            3 to "落定",
                            4 to "留白",
                        )
                        for ((lv, name) in modes) {
                            // For example, currentLevel 2 highlights only the third pill. A value
                            // outside 0 to 4 highlights none.
                            val selected = lv == currentLevel
                            // Each pill gets its own ThemeAction, so tapping the third pill calls
                            // onTheme(titleState.value, 2). While blocked is true, all five pills
                            // ignore clicks.
                            Surface(
                                onClick = ThemeAction(onTheme, lv, titleState),
                                enabled = !blocked,
                                shape = RoundedCornerShape(999.dp),
                                color = if (selected) levelColor.copy(alpha = 0.9f)
                                else levelColor.copy(alpha = 0.1f),
                                shadowElevation = 0.dp,
                                content = { LevelNameText(selected, colors, name)() },
                            )
                        }
                    }
                }
            }
        }
    }
}
