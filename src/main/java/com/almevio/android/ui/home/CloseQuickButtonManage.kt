/*
 * Hides the quick button manager by setting its shared visibility flag to false when invoked.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalInterfaceFix")
private class CloseQuickButtonManage(
    private val showQuickButtonManage: MutableState<Boolean>,
) : Function0<Unit> {
    @Suppress("KotlinFunctionalInterfaceFix")
    override fun invoke() {
        showQuickButtonManage.value = false
    }
}
