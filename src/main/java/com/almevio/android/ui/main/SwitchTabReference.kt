/*
 * A function object that passes a tab name to switchTab along with the navigation controller and
 * shared tab state.
 */
package com.almevio.android.ui.main

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

class SwitchTabReference(
    private val navController: NavHostController,
    private val selectedTab: MutableState<String>
) : (String) -> Unit {
    override fun invoke(tab: String) {
        switchTab(navController, selectedTab, tab)
    }

}
