/*
 * Callback that takes a page and stores it in the shared page state, replacing any earlier value.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileGuestPageSelect(
    private val pageState: MutableState<MobilePublicPage?>,
) : (MobilePublicPage) -> Unit {
    override fun invoke(value: MobilePublicPage) {
        pageState.value = value
    }
}
