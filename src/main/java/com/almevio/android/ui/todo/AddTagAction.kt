/*
 * Adds one tag by appending it to the current selection and passing that list through
 * MobileTaskTagRules.selection. The result goes to chooseTags together with the raw input, today
 * and the available, manual and suppressed tag states.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState
import com.almevio.android.ui.workspace.MobileTaskTagRules

private fun addTag(
    selectedTags: MutableState<List<String>>,
    raw: MutableState<String>,
    today: String,
    availableTags: MutableState<List<String>>,
    manualTags: MutableState<List<String>>,
    suppressedTags: MutableState<Set<String>>,
    tag: String,
) {
                            // No duplicate check happens here, so an already selected tag reaches
                            // selection twice. selectedTags is only read in this function, and it
                            // now goes before the new list, unlike in addTag's own parameters.
                            chooseTags(
                                raw,
                                today,
                                availableTags,
                                manualTags,
                                suppressedTags,
                                selectedTags,
                                MobileTaskTagRules.selection(selectedTags.value + tag),
                            )
                        }
