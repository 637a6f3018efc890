/*
 * Sets the shared selected level to 1, the value SaveThemeAction later passes to onSave.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class SelectLevelOneAction(
    private val selectedLevel: MutableState<Int?>
) : () -> Unit {
    override fun invoke(): Unit {
        selectedLevel.value = 1
    }
}
