/*
 * Opens the reader by setting the shared readerOpen flag to true, and repeated calls leave it
 * true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileImprintReaderOpenAction(
        private val readerOpen: MutableState<Boolean>
) : Function0<Unit> {
        override fun invoke() {
                readerOpen.value = true
        }
}
