/*
 * Stores each received string into the given MutableState, so its readers recompose.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ChildTagNameUpdater(
    private val nameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        nameState.value = it
    }
}
