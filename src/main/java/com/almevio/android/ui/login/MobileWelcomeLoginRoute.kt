/*
 * Click handler that sends onRoute the LOGIN entry route when invoked.
 */
package com.almevio.android.ui.login

internal class MobileWelcomeLoginRoute(
    private val onRoute: (MobileEntryRoute) -> Unit,
) : () -> Unit {
    override fun invoke() = onRoute(MobileEntryRoute.LOGIN)
}
