/*
 * Selects the about page by writing ABOUT into the shared page state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileGuestAboutSelect(
    private val pageState: MutableState<MobilePublicPage?>,
) : () -> Unit {
    override fun invoke() {
        pageState.value = MobilePublicPage.ABOUT
    }
}
