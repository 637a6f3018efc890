/*
 * A no-argument callback that sets the shared linking flag to true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileSupplementLinkingAction(
    private val linking: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        linking.value = true
    }

}
