/*
 * Draws the date choice as three chips of equal width in a padded form card. Each chip decides its
 * highlight by comparing the shared taskDate state with todayDate: equal means today, empty means
 * no date, and any other value means a picked date. Clicks go to onTodayClick, onClearDateClick
 * and onPickDateClick. These receive the MutableState objects themselves, so they can write
 * taskDate and expandedSection, and the next recomposition moves the highlight.
 */
package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.theme.primary

/**
 * Date section of the edit sheet: three equally weighted chips for "today",
 * "no date" and "pick a date". The chip matching the current task date is
 * highlighted with a tinted background and a colored border.
 */
@Composable
internal fun AnimatedVisibilityScope.DateFormAnimatedContent(
    todayDate: String,
    taskDate: MutableState<String>,
    expandedSection: MutableState<String?>,
    context: Context,
) {
    EditFormCard(modifier = Modifier.padding(horizontal = 12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // weight(1f) on all three Surfaces splits the row's width equally after the two 8dp
            // gaps. The border and the fill use the same condition, so a selected chip always gets
            // both the outline and the tint.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .border(
                        1.dp,
                        if (taskDate.value == todayDate) primary else Color.Transparent,
                        RoundedCornerShape(8.dp),
                    )
                    .clickable {
                        // The states are passed as MutableState rather than values so the handler
                        // can write the new date and collapse or change the expanded section.
                        onTodayClick(todayDate, taskDate, expandedSection)
                    },
                shape = RoundedCornerShape(8.dp),
                color = if (taskDate.value == todayDate) {
                    // The selected fill is primary at 12% alpha, a light tint of the border color;
                    // unselected chips fall back to surfaceVariant.
                    primary.copy(alpha = 0.12f)
                } else {
                    MaterialTheme.colorScheme.surfaceVariant
                },
            ) {
                // The label receives both todayDate and taskDate, just like the pick-date label
                // further down.
                todayLabel(todayDate, taskDate)
            }
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .border(
                        1.dp,
                        if (taskDate.value.isEmpty()) {
                            // This chip uses one fixed color for both its border and, at 12%
                            // alpha, its fill, instead of primary. If todayDate is itself empty,
                            // an empty taskDate matches this chip and the today chip at once, so
                            // both highlight.
                            Color(0xFF9CA3AF)
                        } else {
                            Color.Transparent
                        },
                        RoundedCornerShape(8.dp),
                    )
                    .clickable {
                        // Unlike the pick-date handler, this one takes no Context.
                        onClearDateClick(taskDate, expandedSection)
                    },
                shape = RoundedCornerShape(8.dp),
                color = if (taskDate.value.isEmpty()) {
                    Color(0xFF9CA3AF).copy(alpha = 0.12f)
                } else {
                    MaterialTheme.colorScheme.surfaceVariant
                },
            ) {
                clearDateLabel(taskDate)
            }
            // Custom date: highlighted when a date is set that isn't today.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .border(
                        1.dp,
                        if (taskDate.value.isNotEmpty() && taskDate.value != todayDate) {
                            primary
                        } else {
                            Color.Transparent
                        },
                        RoundedCornerShape(8.dp),
                    )
                    .clickable {
                        // The Context passed into this composable is used only here.
                        onPickDateClick(context, taskDate, expandedSection)
                    },
                shape = RoundedCornerShape(8.dp),
                color = if (taskDate.value.isNotEmpty() && taskDate.value != todayDate
                ) {
                    primary.copy(alpha = 0.12f)
                } else {
                    MaterialTheme.colorScheme.surfaceVariant
                },
            ) {
                pickDateLabel(todayDate, taskDate)
            }
        }
    }
}
