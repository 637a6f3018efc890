package com.almevio.android.ui.home.components

/**
 * Callback that does nothing when invoked, for a handler slot that needs no action.
 */
internal object RecordEditDoNothing : () -> Unit { override fun invoke() {} }
