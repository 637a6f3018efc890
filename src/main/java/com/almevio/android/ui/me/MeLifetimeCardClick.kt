package com.almevio.android.ui.me

import com.almevio.android.ui.navigation.Screen

/** Opens the VIP subscription screen. */
internal fun MeLifetimeCardClick(
    onNavigate: Function1<Screen, Unit>,
): Function0<Unit> = {
    onNavigate.invoke(Screen.VipSubscription)
}
