/*
 * Accepts a Screen and discards it, returning Unit with no effect.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.ui.navigation.Screen

internal object IgnoreScreenAction : (Screen) -> Unit {
    override fun invoke(screen: Screen) = Unit
}
