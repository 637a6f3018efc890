/*
 * Behaves like ShowSoundsDismiss: invoking it sets the shared showSounds flag to false, which
 * hides the sound settings.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class SoundSettingsDismiss(
    private val showSounds: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showSounds.value = false
    }
}
