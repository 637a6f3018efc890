/*
 * Process-wide change counter; each changed() call bumps version, so its collectors see a new
 * value.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.flow.MutableStateFlow

object MobileTodoEvents {
    val version = MutableStateFlow(0)
    fun changed() { version.value += 1 }
}
