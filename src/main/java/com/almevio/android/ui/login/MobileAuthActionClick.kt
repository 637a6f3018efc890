/*
 * Click handler that passes its fixed action together with the draft current at click time to the
 * onAction callback.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState

internal class MobileAuthActionClick(
    private val onAction: (MobileAuthAction, MobileAuthDraft) -> Unit,
    private val action: MobileAuthAction,
    private val draftState: MutableState<MobileAuthDraft>,
) : () -> Unit {
    override fun invoke() {
        onAction(action, draftState.value)
    }
}
