/*
 * Toggle callback that ignores the Boolean it receives and does nothing.
 */
package com.almevio.android.ui.login

private object MobileWelcomeNoOpToggle : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = Unit
}
