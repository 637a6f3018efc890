/*
 * Opens the quick drawer after first clearing its feedback text, so the drawer doesn't show a
 * message left over from an earlier use.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

@Suppress("KotlinFunctionalInterfaceFix")
internal class OpenQuickDrawer(
    private val quickDrawerFeedback: MutableState<String?>,
    private val quickDrawer: MutableState<Boolean>,
) : Function0<Unit> {
    @Suppress("KotlinFunctionalInterfaceFix")
    override fun invoke() {
        quickDrawerFeedback.value = null
        quickDrawer.value = true
    }
}
