/*
 * Callback that advances the background to the value MobileCheckinArt.next returns for the current
 * one.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class NextBackground(private val background: MutableState<String>) : () -> Unit {
        override fun invoke() {
                background.value = MobileCheckinArt.next(background.value)
        }
}
