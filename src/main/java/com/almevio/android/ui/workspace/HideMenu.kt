/*
 * The counterpart of ShowMenu: it closes the menu by setting the shared flag to false.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class HideMenu(private val menu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menu.value = false
    }
}
