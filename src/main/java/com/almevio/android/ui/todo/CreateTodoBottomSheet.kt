package com.almevio.android.ui.todo

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.almevio.android.ui.workspace.MobileScheduleDraft
import com.almevio.android.ui.workspace.MobileScheduleInput
import com.almevio.android.ui.workspace.MobileScheduleRules
import com.almevio.android.ui.workspace.MobileTaskTagRules

/**
 * Maximum characters kept from typed input: applyInput truncates with take, so a 620-character
 * paste keeps only the first 500.
 */
private const val TODO_RAW_LIMIT = 500

private fun readFlag10(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag11(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Removes the four uid-suffixed keys in one editor batch, so keys stored under other uids are
 * untouched, then sets the passed visibility flag to false.
 */
internal fun clearTodoDraft(preferences: SharedPreferences, uid: String, sourceVisible: MutableState<Boolean>) {
    preferences.edit().remove("raw_$uid").remove("note_$uid").remove("tags_$uid").remove("date_$uid").apply()
    writeFlag11(sourceVisible, false)
}

internal fun readText14(state: MutableState<String>): String = state.value

internal fun readText18(state: MutableState<String>): String = state.value

private fun readDraft21(state: MutableState<MobileScheduleDraft>): MobileScheduleDraft = state.value

private fun readList24(state: MutableState<List<String>>): List<String> = state.value

internal fun readList27(state: MutableState<List<String>>): List<String> = state.value

private fun readSet30(state: MutableState<Set<String>>): Set<String> = state.value

private fun readList33(state: MutableState<List<String>>): List<String> = state.value

private fun readList36(state: MutableState<List<String>>): List<String> = state.value

private fun readMap39(state: MutableState<Map<String, String>>): Map<String, String> = state.value

private fun readInt45(state: MutableState<Int>): Int = state.value

internal fun writeInt46(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readFlag48(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag49(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag51(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag52(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag54(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag55(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag57(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag58(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag60(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag61(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readText63(state: MutableState<String>): String = state.value

private fun readInts66(state: MutableState<List<Int>>): List<Int> = state.value

private fun readText69(state: MutableState<String>): String = state.value

private fun readFlag72(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag73(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readText75(state: MutableState<String>): String = state.value

private fun readText78(state: MutableState<String>): String = state.value

private fun readText81(state: MutableState<String>): String = state.value

private fun readText84(state: MutableState<String>): String = state.value

private fun readText87(state: MutableState<String>): String = state.value

private fun readText90(state: MutableState<String>): String = state.value

internal fun readFlag93(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag94(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag96(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag97(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun writeFlag100(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag102(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag103(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readText105(state: MutableState<String?>): String? = state.value

private fun readFlag99(state: MutableState<Boolean>): Boolean = state.value

// Parses the typed text against the known tags, then reads the schedule from the remaining title.
private fun captureSchedule(
    defaultDay: String,
    selectedTags: MutableState<List<String>>,
    tags: MutableState<List<String>>,
    input: String
): MobileScheduleInput {
    // Candidate tags are the selected list followed by the tags list, joined with plus, so a tag
    // present in both is passed twice; parse separates tags from the rest of the title.
    val parsed: MobileTaskTagRules.Parsed = MobileTaskTagRules.parse(input, readList33(selectedTags) + readList24(tags))
    // The schedule parser sees only the title left after tag removal, and any tags it finds are
    // appended after the tag parser's and normalized together.
    return MobileScheduleRules.input(parsed.title, defaultDay).let { parsedDraft ->
        parsedDraft.copy(tags = MobileTaskTagRules.normalize(parsed.tags + parsedDraft.tags))
    }
}

// Stores the typed text and applies the parsed day, time, priority and tags to any field the user has not locked.
internal fun applyInput(
    rawText: MutableState<String>,
    defaultDay: String,
    selectedTags: MutableState<List<String>>,
    tags: MutableState<List<String>>,
    dayLocked: MutableState<Boolean>,
    dayText: MutableState<String>,
    timeLocked: MutableState<Boolean>,
    timeDraft: MutableState<MobileScheduleDraft>,
    priorityLocked: MutableState<Boolean>,
    priority: MutableState<Int>,
    important: MutableState<Boolean>,
    selectedTagSet: MutableState<Set<String>>,
    shownTags: MutableState<List<String>>,
    errorText: MutableState<String?>,
    value: String
) {
    // Truncation happens before parsing, and the parse then reads the state back rather than using
    // value.
    writeText15(rawText, value.take(TODO_RAW_LIMIT))
    // runCatching routes any parser exception to the error text; on failure the day, time,
    // priority and tag fields keep their previous values.
    runCatching { captureSchedule(defaultDay, selectedTags, tags, readText14(rawText)) }
        .onSuccess { parsed ->
            if (!readFlag51(dayLocked)) parsed.day?.let { writeText19(dayText, it) }
            if (!readFlag54(timeLocked)) parsed.time?.let {
                writeDraft22(timeDraft, MobileScheduleDraft(it))
                // This runs after the day step, so a parsed day wins; the default day fills in
                // only when a time was parsed and the day field is still blank.
                if (readText18(dayText).isBlank()) writeText19(dayText, defaultDay)
            }
            if (!readFlag57(priorityLocked)) parsed.priority?.let {
                writeInt46(priority, it)
                // important changes only together with priority, and a null parsed flag counts as
                // false.
                writeFlag49(important, parsed.important == true)
            }
            // Keeps only previously selected tags that still appear in the parse: selected {a, b}
            // with parsed tags [b, c] leaves {b}.
            writeSet31(selectedTagSet, readSet30(selectedTagSet).intersect(parsed.tags.toSet()))
            // The selected set is read again here, so shown tags are the tags list plus parsed
            // tags outside the current selection: tags [x], parsed [b, c], selected {b} gives
            // normalize([x, c]).
            writeList28(
                shownTags,
                MobileTaskTagRules.normalize(readList24(tags) + parsed.tags.filterNot { readSet30(selectedTagSet).contains(it) })
            )
            // A successful parse clears any earlier error message.
            writeText106(errorText, null)
        }
        .onFailure { writeText106(errorText, it.message) }
}

/**
 * Replaces the tag list with the user's choice and reconciles the selected set with the tags still
 * typed in the text.
 */
internal fun chooseTags(
    rawText: MutableState<String>,
    defaultDay: String,
    selectedTags: MutableState<List<String>>,
    tags: MutableState<List<String>>,
    selectedTagSet: MutableState<Set<String>>,
    shownTags: MutableState<List<String>>,
    value: List<String>
) {
    // A parse failure counts as no typed tags, so the choice still applies.
    val parsedTags = runCatching { captureSchedule(defaultDay, selectedTags, tags, readText14(rawText)).tags }.getOrDefault(emptyList())
    // Every chosen tag ends up outside the set: selected {a}, parsed [b, c], value [c] gives {a} +
    // {b} minus {c} = {a, b}.
    writeSet31(selectedTagSet, (readSet30(selectedTagSet) + (parsedTags - value.toSet())) - value.toSet())
    // Both lists get exactly value, without the normalize step applyInput uses.
    writeList25(tags, value)
    writeList28(shownTags, value)
}

private fun readFlag116(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag117(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun pickDate(focusManager: FocusManager, showDatePicker: MutableState<Boolean>) {
    // Focus is cleared before the flag is raised, so no field keeps focus while the picker shows.
    focusManager.clearFocus()
    writeFlag117(showDatePicker, true)
}
