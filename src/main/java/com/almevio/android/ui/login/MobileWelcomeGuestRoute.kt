/*
 * Click handler that sends onRoute the GUEST entry route when invoked.
 */
package com.almevio.android.ui.login

internal class MobileWelcomeGuestRoute(
    private val onRoute: (MobileEntryRoute) -> Unit,
) : () -> Unit {
    override fun invoke() = onRoute(MobileEntryRoute.GUEST)
}
