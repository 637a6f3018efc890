/*
 * Callable that dismisses a pending switch confirmation by writing null into the MutableState it
 * was given.
 */
package com.almevio.android.ui.account

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.SavedAccount

internal class ClearConfirmSwitchAction(
    private val confirmSwitch: MutableState<SavedAccount?>
) : () -> Unit {
    override fun invoke() {
        confirmSwitch.value = null
    }
}
