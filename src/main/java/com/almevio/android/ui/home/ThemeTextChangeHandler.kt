/*
 * Writes each new text-field value into the shared theme text, which SaveThemeAction later trims
 * and saves.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class ThemeTextChangeHandler(
    private val themeText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(newValue: String): Unit {
        themeText.value = newValue
    }
}
