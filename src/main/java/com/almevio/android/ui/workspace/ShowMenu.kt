/*
 * A no-argument callback that opens a menu by setting its shared visibility flag to true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ShowMenu(private val menu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menu.value = true
    }
}
