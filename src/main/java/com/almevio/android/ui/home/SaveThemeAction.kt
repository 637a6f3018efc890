/*
 * Saves the trimmed theme text and the selected level, which may be null, then dismisses the view.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class SaveThemeAction(
    private val hasChanges: Boolean,
    private val onSave: (String, Int?) -> Unit,
    private val onDismiss: () -> Unit,
    private val themeText: MutableState<String>,
    private val selectedLevel: MutableState<Int?>
) : () -> Unit {
    override fun invoke(): Unit {
        // Nothing happens when there are no changes or when the text is blank or whitespace-only,
        // and the view stays open.
        if (hasChanges && themeText.value.trim().isNotEmpty()) {
            onSave(themeText.value.trim(), selectedLevel.value)
            onDismiss()
        }
    }
}
