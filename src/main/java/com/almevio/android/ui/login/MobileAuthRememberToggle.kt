/*
 * Click handler that flips the draft's rememberEmail flag and replaces the whole draft through
 * copy, so observers of the state see a new value.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState

internal class MobileAuthRememberToggle(
    private val draftState: MutableState<MobileAuthDraft>,
) : () -> Unit {
    override fun invoke() { draftState.value = draftState.value.copy(rememberEmail = !draftState.value.rememberEmail) }
}
