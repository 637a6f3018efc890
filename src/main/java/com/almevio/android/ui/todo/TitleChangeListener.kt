/*
 * Works as a text-change callback that copies each new value straight into the shared title state.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class TitleChangeListener(
    private val title: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(p1: String) {
        title.value = p1
    }
}
