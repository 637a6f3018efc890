/*
 * Composable content for the home screen's floating action button. It draws a button in the
 * primary colour with white content, and a click on it sets the caller's showBottomSheet state to
 * true.
 */
package com.almevio.android.ui.home

import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.almevio.android.ui.theme.primary

internal class HomeScreenFabContent(
    private val showBottomSheet: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The click lambda is remembered with showBottomSheet as its key. Recompositions reuse the
        // same lambda instance unless a different state object is passed in.
        FloatingActionButton(
            onClick = remember(showBottomSheet) {
                {
                    writeShowBottomSheet(showBottomSheet, true)
                }
            },
            containerColor = primary,
            contentColor = Color.White,
            content = HomeScreenRedesignedComposables.getFabContent()
        )
    }
}
