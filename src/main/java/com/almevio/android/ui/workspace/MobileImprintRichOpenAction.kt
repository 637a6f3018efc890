/*
 * Sets the shared richOpen flag to true when invoked, and nothing here resets it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileImprintRichOpenAction(
        private val richOpen: MutableState<Boolean>
) : Function0<Unit> {
        override fun invoke() {
                richOpen.value = true
        }
}
