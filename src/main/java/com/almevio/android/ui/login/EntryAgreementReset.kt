/*
 * Callback that clears a boolean agreement flag by setting its state to false.
 */
package com.almevio.android.ui.login

import androidx.compose.runtime.MutableState

private class EntryAgreementReset(
    private val dataState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { dataState.value = false }
}
