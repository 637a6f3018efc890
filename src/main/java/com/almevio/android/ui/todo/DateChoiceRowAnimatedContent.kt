/*
 * Wraps the date choice row in an EditFormCard with 12dp horizontal padding. Its
 * AnimatedVisibilityScope receiver means it can only be called from inside an AnimatedVisibility
 * content lambda.
 */
package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * All four parameters pass straight through to DateChoiceRowContent; this function adds only the
 * card and its padding.
 */
@Composable
internal fun AnimatedVisibilityScope.DateChoiceRowAnimatedContent(
    todayDate: String,
    taskDateState: MutableState<String>,
    expandedSectionState: MutableState<String?>,
    context: Context
) {
    // 날짜 선정 패널
    EditFormCard(
        modifier = Modifier.padding(horizontal = 12.dp),
        content = { DateChoiceRowContent(todayDate, taskDateState, expandedSectionState, context) }
    )
}
