/*
 * Flips the shared expanded flag on each call, so repeated calls alternate between true and false.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileTodoCardToggleExpanded(
    private val expanded: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
