/*
 * Holds the day a check-in view should open, as shared observable state.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.flow.MutableStateFlow

object MobileCheckins {
    val pending = MutableStateFlow<String?>(null)

    fun open(day: String) {
        pending.value = day
    }
}
