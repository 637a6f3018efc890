/*
 * Click callback that sends onTheme the title text as it stands at click time, together with this
 * pill's fixed level.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ThemeAction(
    private val onTheme: (String, Int) -> Unit,
    private val lvValue: Int,
    private val titleState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onTheme(
            titleState.value,
            lvValue,
        )
    }
}
