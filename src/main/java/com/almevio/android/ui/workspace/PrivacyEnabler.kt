/*
 * Callback that always calls setPrivacy with true, never false.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

class PrivacyEnabler(private val privacy: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setPrivacy(privacy, true)
}
