/*
 * Sets the archived-section flag to true; calling it again leaves the flag true.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

internal class ShowArchivedSectionAction(
    private val showArchivedSection: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showArchivedSection.value = true
    }
}
