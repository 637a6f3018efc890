/*
 * Wraps a logout callback so invoking this object simply calls it.
 */
package com.almevio.android.ui.settings

internal class LogoutAction(private val onLogout: () -> Unit) : Function0<Unit> {
    override fun invoke() = onLogout()
}
