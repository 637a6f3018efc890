/*
 * Opens search by setting searchOpen to true; calling it again leaves it true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileImprintContentOpenSearch(
    private val searchOpen: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        searchOpen.value = true
    }
}
