/*
 * Sets the shared selected level to 3, the value SaveThemeAction later passes to onSave.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class SelectLevelThreeAction(
    private val selectedLevel: MutableState<Int?>
) : () -> Unit {
    override fun invoke(): Unit {
        selectedLevel.value = 3
    }
}
