/*
 * Fills the dialog from a JSON entry when run as a plain callback: its tags become the manual
 * tags, its name goes through changeText, and its rating is clamped.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

// Copies tags, name and rating from the selected entry into the dialog state.
internal class MobileSupplementDialogApplyFields(
    private val q: JsonObject,
    private val manualTags: MutableState<List<String>>,
    private val suppressed: MutableState<Set<String>>,
    private val fullPage: Boolean,
    private val text: MutableState<String>,
    private val parseError: MutableState<String?>,
    private val from: MutableLongState,
    private val known: MutableState<List<String>>,
    private val tags: MutableState<List<String>>,
    private val to: MutableLongState,
    private val rating: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        manualTags.value = strings(q, "tags")
        suppressed.value = emptySet()
        // manualTags and suppressed are reset first because changeText receives those same
        // holders, so it sees the new tags and an empty set. The full package path is needed
        // because the text field shadows the top-level text function.
        changeText(fullPage, text, parseError, from, known, suppressed, manualTags, tags, to, com.almevio.android.ui.workspace.text(q, "name"))
        // For example, a stored 7 becomes 5 and -1 becomes 0.
        rating.intValue = count(q, "rating").coerceIn(0, 5)
    }
}
