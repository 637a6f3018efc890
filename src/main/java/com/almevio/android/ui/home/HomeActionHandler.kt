/*
 * Maps a home action string to UI changes: most actions set shared MutableState flags that other
 * composables observe, and the voice action navigates to the daily review screen instead.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.almevio.android.ui.navigation.Screen

@Suppress("KotlinFunctionalInterfaceFix")
internal class HomeActionHandler(
    private val navController: NavHostController,
    private val manualTimer: MutableState<Boolean>,
    private val manualSupplement: MutableState<Boolean>,
    private val newTask: MutableState<Boolean>,
    private val startWithVoice: MutableState<Boolean>,
    private val showBottomSheet: MutableState<Boolean>,
) : Function1<String, Unit> {
    @Suppress("KotlinFunctionalInterfaceFix")
    override fun invoke(action: String) {
        when (action) {
            "timer" -> {
                // Both timer and record set manualSupplement to true and differ only in
                // manualTimer, so the same entry opens with the timer on or off.
                manualTimer.value = true
                manualSupplement.value = true
            }
            "record" -> {
                manualTimer.value = false
                manualSupplement.value = true
            }
            "todo" -> newTask.value = true
            "voice" -> navController.navigate(Screen.DailyReview.route)
            else -> {
                // Any other string, including an empty or unknown one, falls through here and
                // opens the bottom sheet with startWithVoice cleared.
                startWithVoice.value = false
                showBottomSheet.value = true
            }
        }
    }
}
