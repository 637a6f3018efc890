/*
 * Each invoke creates a new selected-tab state that starts at the Home route.
 */
package com.almevio.android.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.almevio.android.ui.navigation.Screen

internal object SelectedTabInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf(Screen.Home.route)
}
