/*
 * Shows MobileSoundSettings, and gives it a dismiss callback that turns the shared sounds flag
 * off.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SoundSettingsSection(
    private val sounds: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Keyed on the sounds state, so the same callback instance survives recompositions until a
        // different state object is passed in.
        val onDismiss: SoundsOffSettingCallback = remember(this.sounds) {
            SoundsOffSettingCallback(this.sounds)
        }
        MobileSoundSettings(onDismiss)
    }
}
