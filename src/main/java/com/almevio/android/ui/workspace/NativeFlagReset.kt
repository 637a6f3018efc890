/*
 * No-argument callback that sets the shared flag to true each time it runs.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class NativeFlagReset(
    private val nativeFlag: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        this.nativeFlag.value = true
    }
}
