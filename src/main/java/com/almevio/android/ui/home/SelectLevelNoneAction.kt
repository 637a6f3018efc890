/*
 * Sets the shared selected level to null, which SaveThemeAction passes to onSave unchanged.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class SelectLevelNoneAction(
    private val selectedLevel: MutableState<Int?>
) : () -> Unit {
    override fun invoke(): Unit {
        selectedLevel.value = null
    }
}
