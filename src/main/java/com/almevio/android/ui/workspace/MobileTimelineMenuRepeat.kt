/*
 * Repeat item callback that clears the menu flag first, then runs the repeat action.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileTimelineMenuRepeat(
    private val onRepeat: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        menu.value = false
        onRepeat()
    }
}
