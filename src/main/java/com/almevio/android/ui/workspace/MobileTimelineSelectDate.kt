/*
 * Handles picking a specific day: it leaves week mode, discards any in-progress new-record draft,
 * then sets the date state.
 */
package com.almevio.android.ui.workspace

import android.content.SharedPreferences

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class MobileTimelineSelectDate(private val preferences: SharedPreferences, private val account: String, private val weekMode: MutableState<Boolean>, private val adding: MutableState<Long?>, private val addingEnd: MutableState<Long?>, private val addingGapEnd: MutableState<Long?>, private val addingText: MutableState<String>, private val addingTags: MutableState<List<String>>, private val addingRating: MutableIntState, private val addingTodo: MutableState<Int?>, private val recordTimer: MutableState<Boolean>, private val date: MutableState<String>) : (String) -> Unit {
    override fun invoke(day: String) {
        // Week mode is switched off through setTimelineWeek with the preferences and account, so
        // choosing a day always lands in the single-day view.
        setWeek(preferences, account, weekMode, false)
        // The draft is cleared before the date changes so fields started on the previous day are
        // not carried over.
        clearAdding(adding, addingEnd, addingGapEnd, addingText, addingTags, addingRating, addingTodo, recordTimer)
        date.value = day
    }
}
