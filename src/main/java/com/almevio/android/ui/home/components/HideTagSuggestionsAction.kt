/*
 * A callback that hides the tag suggestion list by setting the shared showTagSuggestions state to
 * false.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class HideTagSuggestionsAction(
    private val showTagSuggestions: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showTagSuggestions.value = false
    }
}
