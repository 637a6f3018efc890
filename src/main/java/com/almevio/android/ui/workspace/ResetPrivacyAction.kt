/*
 * Callback that switches the privacy flag back to false through setPrivacy.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class ResetPrivacyAction(private val privacy: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setPrivacy(privacy, false)
    }
}
