/*
 * Switches from the quick button manager to the legacy manager by clearing one shared flag and
 * then setting the other, so only the legacy flag is left on.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalInterfaceFix")
private class SwitchToLegacyQuickManager(
    private val showQuickButtonManage: MutableState<Boolean>,
    private val showLegacyQuickManager: MutableState<Boolean>,
) : Function0<Unit> {
    @Suppress("KotlinFunctionalInterfaceFix")
    override fun invoke() {
        showQuickButtonManage.value = false
        showLegacyQuickManager.value = true
    }
}
