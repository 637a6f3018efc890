/*
 * Closes the edit screen's view model when the disposable effect that returned this handle leaves
 * composition.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.runtime.DisposableEffectResult

/** RecordEditScreen 释放 ViewModel */
class RecordEditDisposeHandle(private val viewModel: RecordEditViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.close()
    }
}
