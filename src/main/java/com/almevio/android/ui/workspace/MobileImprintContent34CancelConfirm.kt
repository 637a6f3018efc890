/*
 * Dismisses the floating delete confirmation by clearing its holder, without deleting anything.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileImprintContent34CancelConfirm(
    private val floatingConfirmDelete: MutableState<String?>,
) : Function0<Unit> {

    override fun invoke() {
        floatingConfirmDelete.value = null
                }
}
