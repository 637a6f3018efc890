package com.almevio.android.ui.home.components

/**
 * A second no-op callback, for another slot that must be filled but needs no action.
 */
internal object RecordEditDoNothingTwo : () -> Unit { override fun invoke() {} }
