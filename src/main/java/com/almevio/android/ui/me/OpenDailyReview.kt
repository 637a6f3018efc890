/*
 * Click handler that navigates to the DailyReview screen on every call.
 */
package com.almevio.android.ui.me

import com.almevio.android.ui.navigation.Screen

internal class OpenDailyReview(private val onNavigate: (Screen) -> Unit) : Function0<Unit> {
    override fun invoke() = onNavigate(Screen.DailyReview)
}
