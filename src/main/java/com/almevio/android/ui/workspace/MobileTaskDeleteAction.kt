/*
 * Marks a row for deletion by storing it in the deleting state; with no row it does nothing.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileTaskDeleteAction(
    private val row: MobileTaskRow?,
    private val deletingDelegate: MutableState<MobileTaskRow?>
) : () -> Unit {
    override fun invoke() = row?.let { target -> deletingDelegate.value = target } ?: Unit
}
