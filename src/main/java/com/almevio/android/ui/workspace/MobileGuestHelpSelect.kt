/*
 * Selects the help page by writing HELP into the shared page state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileGuestHelpSelect(
    private val pageState: MutableState<MobilePublicPage?>,
) : () -> Unit {
    override fun invoke() {
        pageState.value = MobilePublicPage.HELP
    }
}
