/*
 * Applies a chosen theme title. It always closes the rich panel first, then calls onTheme with the
 * current level only when the title changes; picking the same title just closes the panel.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileImprintContentThemeApply(
    private val newTitle: String,
    private val curTitle: String,
    private val onTheme: (String, Int) -> Unit,
    private val curLv: Int,
    private val richOpen: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        richOpen.value = false
        if (newTitle != curTitle) onTheme(newTitle, curLv)
    }
}
