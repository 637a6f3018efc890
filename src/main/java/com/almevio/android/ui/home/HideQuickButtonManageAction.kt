/*
 * A no-argument callback that passes false to writeShowQuickButtonManage for the
 * showQuickButtonManage state owned by the caller.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class HideQuickButtonManageAction(
    private val showQuickButtonManage: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        writeShowQuickButtonManage(showQuickButtonManage, false)
    }
}
