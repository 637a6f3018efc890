/*
 * Resets the shared page state to null, so no public page remains set.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileGuestPageClear(
    private val pageState: MutableState<MobilePublicPage?>,
) : () -> Unit {
    override fun invoke() {
        pageState.value = null
    }
}
