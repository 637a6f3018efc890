/*
 * Opens the home dropdown menu by setting the shared homeMenu flag to true.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalInterfaceFix")
internal class ShowHomeMenu(
    private val homeMenu: MutableState<Boolean>,
) : Function0<Unit> {
    @Suppress("KotlinFunctionalInterfaceFix")
    override fun invoke() {
        homeMenu.value = true
    }
}
