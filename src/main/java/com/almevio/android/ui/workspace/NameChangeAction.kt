/*
 * A text-change callback that stores each new string into the shared name state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class NameChangeAction(
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        name.value = it
    }
}
