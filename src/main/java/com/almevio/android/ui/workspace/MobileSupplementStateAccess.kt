/*
 * Reads and writes of the supplement dialog's state holders, under the names its callbacks
 * (ParseVoiceAction, MobileSupplementDialogSuggestionApplier, MobileSupplementDialogTagAdder) call.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

/**
 * Each accessor is a plain pass-through to a Compose state holder, so any write recomposes every
 * composable that reads that holder.
 */
internal fun getText(state: MutableState<String>): String = state.value

internal fun setText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * The three list getters are identical; which list comes back depends only on which holder the
 * caller passes in.
 */
internal fun getKnownTags(state: MutableState<List<String>>): List<String> = state.value

internal fun getManualTags(state: MutableState<List<String>>): List<String> = state.value

internal fun setManualTags(state: MutableState<List<String>>, value: List<String>) {
    state.value = value
}

internal fun getTags(state: MutableState<List<String>>): List<String> = state.value

internal fun setTags(state: MutableState<List<String>>, value: List<String>) {
    state.value = value
}

/**
 * It goes through longValue, so the time stays a primitive long instead of a boxed Long.
 */
internal fun getFrom(state: MutableLongState): Long = state.longValue

internal fun setFrom(state: MutableLongState, value: Long) {
    state.longValue = value
}

/**
 * No reader for this holder is defined here, only the setter.
 */
internal fun setTo(state: MutableLongState, value: Long) {
    state.longValue = value
}

internal fun setConfirmAI(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setRecognizing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Passing null clears the error, which hides any text that shows it.
 */
internal fun setError(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun setParseError(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun setAiOriginal(state: MutableState<String?>, value: String?) {
    state.value = value
}
