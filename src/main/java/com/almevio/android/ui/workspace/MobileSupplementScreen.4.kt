/*
 * Each function either returns a State holder's current value or stores a callback's argument into
 * a MutableState, MutableLongState or MutableIntState, so a dialog callback only needs the holder
 * and the new value. Writing a holder notifies Compose, which recomposes whatever read it. No
 * argument is checked or transformed, so empty strings, empty lists and null replace the previous
 * value as they are.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.JsonObject

// Helpers that the dialog's callbacks use to read and write Compose state holders.

private fun mobileSupplementDialogLambda5(state: State<MobileOpenRecordState>) = state.value

/**
 * longValue keeps the primitive Long unboxed; 0L is stored like any other value.
 */
fun mobileSupplementDialogLambda9(state: MutableLongState, it: Long) {
    state.longValue = it
}

fun mobileSupplementDialogLambda12(state: MutableLongState, it: Long) {
    state.longValue = it
}

fun mobileSupplementDialogLambda15(state: MutableState<String>, it: String) {
    state.value = it
}

fun mobileSupplementDialogLambda18(
    state: MutableState<List<String>>,
    value: List<String>,
) {
    state.value = value
}

fun mobileSupplementDialogLambda21(
    state: MutableState<List<String>>,
    it: List<String>,
) {
    state.value = it
}

fun mobileSupplementDialogLambda24(state: MutableState<Set<String>>, it: Set<String>) {
    state.value = it
}

/**
 * intValue keeps the Int unboxed, unlike the MutableState<Int?> setters, which also accept null.
 */
fun mobileSupplementDialogLambda27(state: MutableIntState, it: Int) {
    state.intValue = it
}

fun mobileSupplementDialogLambda30(state: MutableState<List<String>>, it: List<String>) {
    state.value = it
}

/**
 * A null argument clears the stored Int, and readers then see null.
 */
private fun mobileSupplementDialogLambda33(state: MutableState<Int?>, it: Int?) {
    state.value = it
}

private fun mobileSupplementDialogLambda37(state: MutableState<String>, it: String) {
    state.value = it
}

private fun mobileSupplementDialogLambda40(
    state: MutableState<List<String>>,
    it: List<String>,
) {
    state.value = it
}

private fun mobileSupplementDialogLambda43(
    state: MutableState<List<JsonObject>>,
    it: List<JsonObject>,
) {
    state.value = it
}

fun mobileSupplementDialogLambda67(state: MutableState<Int?>, it: Int?) {
    state.value = it
}

fun mobileSupplementDialogLambda70(state: MutableState<String>, it: String) {
    state.value = it
}

fun mobileSupplementDialogLambda73(state: MutableState<String>, it: String) {
    state.value = it
}

fun mobileSupplementDialogLambda82(state: MutableState<String>, it: String) {
    state.value = it
}

private fun mobileSupplementDialogLambda88(state: MutableState<String>, it: String) {
    state.value = it
}

/**
 * The JsonObject reference itself is stored, so changing that object's fields later does not by
 * itself notify Compose.
 */
private fun mobileSupplementDialogLambda91(state: MutableState<JsonObject>, it: JsonObject) {
    state.value = it
}

fun mobileSupplementDialogLambda97(state: MutableState<String>, it: String) {
    state.value = it
}

/**
 * When called during composition, this read subscribes the caller to later draft changes.
 */
fun mobileSupplementDialogLambda108(state: State<MobileComposerDraft>) = state.value
