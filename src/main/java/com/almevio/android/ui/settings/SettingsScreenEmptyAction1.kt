/*
 * Stateless singleton callback that does nothing when invoked.
 */
package com.almevio.android.ui.settings

/**
 * 空Action
 */
private object SettingsScreenEmptyAction1 : () -> Unit {
    override fun invoke() {
        return
    }
}
