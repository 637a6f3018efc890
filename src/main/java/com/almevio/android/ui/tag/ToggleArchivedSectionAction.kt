/*
 * Flips the archived section's visibility by reading the current flag and writing back its
 * negation.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

internal class ToggleArchivedSectionAction(
    private val showArchivedSection: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        setShowArchivedSection(showArchivedSection, !isShowArchivedSection(showArchivedSection))
    }
}
