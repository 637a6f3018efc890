/*
 * Sets the shared readerOpen flag to true when invoked, opening the reader, and repeated calls
 * leave it true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileImprintReaderOpenPanelAction(
        private val readerOpen: MutableState<Boolean>
) : Function0<Unit> {
        override fun invoke() {
                readerOpen.value = true
        }
}
