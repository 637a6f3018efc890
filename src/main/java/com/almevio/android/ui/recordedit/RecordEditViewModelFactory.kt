/*
 * Factory for RecordEditViewModel: the view model needs the app context (and optionally a gateway).
 */
package com.almevio.android.ui.recordedit

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RecordEditViewModelFactory(
    private val context: Context,
    private val gateway: RecordEditorGateway? = null
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RecordEditViewModel(context.applicationContext, gateway) as T
}
