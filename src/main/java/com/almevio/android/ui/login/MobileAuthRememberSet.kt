/*
 * Setter that writes the given boolean into the draft's rememberEmail flag through copy, leaving
 * the other draft fields as they were.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState

internal class MobileAuthRememberSet(
    private val draftState: MutableState<MobileAuthDraft>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) { draftState.value = draftState.value.copy(rememberEmail = it) }
}
