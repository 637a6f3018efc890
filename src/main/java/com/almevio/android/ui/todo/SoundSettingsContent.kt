/*
 * Hosts MobileSoundSettings and wires its close callback to clearing the shared showSounds flag.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.almevio.android.ui.workspace.MobileSoundSettings

internal class SoundSettingsContent(
    private val showSounds: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The dismiss object is remembered against the showSounds holder, so recompositions pass
        // the same callback instance unless a different holder arrives.
        MobileSoundSettings(
            onBack = remember(showSounds) { SoundSettingsDismiss(showSounds) },
        )
    }
}
