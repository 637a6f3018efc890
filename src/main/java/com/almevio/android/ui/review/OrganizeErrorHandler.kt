/*
 * Error callback for the organize request: stores the message for display and clears the
 * organizing flag so the busy state ends.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState

internal class OrganizeErrorHandler(
    private val errorMessageState: MutableState<String?>,
    private val isOrganizingState: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(error: String) {
        errorMessageState.value = error
        isOrganizingState.value = false
    }
}
