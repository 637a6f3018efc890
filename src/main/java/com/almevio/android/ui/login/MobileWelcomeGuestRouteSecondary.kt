/*
 * A second click handler that also sends onRoute the GUEST route.
 */
package com.almevio.android.ui.login

internal class MobileWelcomeGuestRouteSecondary(
    private val onRoute: (MobileEntryRoute) -> Unit,
) : () -> Unit {
    override fun invoke() = onRoute(MobileEntryRoute.GUEST)
}
