/*
 * Flips a shared Boolean Compose state on each call, so two calls restore the starting value.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

internal class ShowAllTagsToggle(
    private val showAllTags: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAllTags.value = !showAllTags.value
    }
}
