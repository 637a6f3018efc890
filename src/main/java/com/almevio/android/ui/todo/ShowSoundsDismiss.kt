/*
 * Closes the sound panel by clearing the shared showSounds flag, and can be passed wherever a
 * no-argument callback is expected.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class ShowSoundsDismiss(
    private val showSounds: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showSounds.value = false
    }
}
