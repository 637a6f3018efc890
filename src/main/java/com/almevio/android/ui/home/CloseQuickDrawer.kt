/*
 * Closes the quick drawer and then clears its feedback text, so the next opening starts with no
 * message from this one.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalInterfaceFix")
internal class CloseQuickDrawer(
    private val quickDrawer: MutableState<Boolean>,
    private val quickDrawerFeedback: MutableState<String?>,
) : Function0<Unit> {
    @Suppress("KotlinFunctionalInterfaceFix")
    override fun invoke() {
        quickDrawer.value = false
        quickDrawerFeedback.value = null
    }
}
