/*
 * Singleton no-op callback for places that need a () -> Unit.
 */
package com.almevio.android.ui.settings

/**
 * 空Action
 */
private object SettingsScreenEmptyAction10 : () -> Unit {
    override fun invoke() {
        return
    }
}
