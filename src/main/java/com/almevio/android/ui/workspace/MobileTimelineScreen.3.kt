/*
 * Provides one-line helpers that read the current value of a Compose State or assign a new value
 * to a MutableState or MutableIntState, so the screen's lambdas pass a holder and a value instead
 * of touching the value property directly. Each write replaces the held value outright and Compose
 * observes it; nothing here copies, merges or checks the new value. A generic rethrow extension
 * throws any Throwable from an expression position.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.JsonObject
import com.almevio.android.data.model.QuickButton
import com.almevio.android.data.model.TimeRecord

// Small helper functions used by the screen's lambdas to read a state value or write a new
// one into a state holder.

private fun readDayState(state: State<MobileDayState>): MobileDayState = state.value

private fun readTasksState(state: State<MobileTasksState>): MobileTasksState = state.value

private fun updateText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Writes through intValue, the primitive accessor of MutableIntState, so the Int is stored without
 * boxing.
 */
private fun updateIntSelection(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * A null argument is stored as is; there is no comparison with the previous value before the
 * write.
 */
private fun updateOptionalInt(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun updateTaskRow(state: MutableState<MobileTaskRow>, value: MobileTaskRow) {
    state.value = value
}

private fun updateRecord(state: MutableState<TimeRecord>, value: TimeRecord) {
    state.value = value
}

private fun updateRepeatDraft(state: MutableState<MobileRepeatDraft>, value: MobileRepeatDraft) {
    state.value = value
}

private fun updateSelectedId(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun updateAnchorId(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun updateName(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * The list is stored by reference, so a later in-place change to a mutable list passed here is not
 * itself a state write.
 */
private fun updateLabels(state: MutableState<List<String>>, value: List<String>) {
    state.value = value
}

private fun updatePageIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun updateOptionalCount(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun updateOptionalKey(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun updateQuickButtons(state: MutableState<List<QuickButton>>, value: List<QuickButton>) {
    state.value = value
}

private fun updateSearchText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readOpenRecordState(state: State<MobileOpenRecordState>): MobileOpenRecordState {
    return state.value
}

private fun updateJsonRecords(state: MutableState<List<JsonObject>>, value: List<JsonObject>) {
    state.value = value
}

private fun updateFilter(state: MutableState<String>, value: String) {
    state.value = value
}

private fun updatePlanBlock(state: MutableState<MobilePlanBlock>, value: MobilePlanBlock) {
    state.value = value
}

/**
 * Same body as readSecondIndex; the two differ only in name and both return whatever Int the given
 * state holds.
 */
private fun readFirstIndex(state: State<Int>): Int {
    return state.value
}

private fun readSecondIndex(state: State<Int>): Int {
    return state.value
}

private fun readText(state: State<String>): String {
    return state.value
}

private fun updateTitle(state: MutableState<String>, value: String) {
    state.value = value
}

private fun updateNote(state: MutableState<String>, value: String) {
    state.value = value
}

private fun updateTags(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

/**
 * T is erased at runtime, so the cast is unchecked and cannot fail; the receiver is thrown
 * unchanged, and the Nothing return type lets a call stand where any type is expected.
 */
private fun <T : Throwable> Throwable.rethrow(): Nothing {
    throw this as T
}
