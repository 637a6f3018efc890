/*
 * Click callback that turns the shared sounds flag off by setting it to false.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class SoundsOffClick(
    private val sounds: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        this.sounds.value = false
    }
}
