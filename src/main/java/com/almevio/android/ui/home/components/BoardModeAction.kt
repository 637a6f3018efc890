/*
 * Click handler that writes its fixed isBoard flag into the shared isBoardMode state on each
 * invocation.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class BoardModeAction(
    private val isBoard: Boolean,
    private val isBoardMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isBoardMode.value = isBoard
    }
}
