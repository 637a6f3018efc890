/*
 * Closes the logout prompt without calling any logout callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class DismissLogoutAction(private val logout: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        logout.value = false
    }
}
