/*
 * Handles a skin pick. A VIP-only skin chosen by a non-VIP user opens the VIP dialog and leaves
 * the current selection as it was.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class SkinSelectionHandler(
    private val isVip: Boolean,
    private val selectedSkinId: MutableState<String>,
    private val showVipDialog: MutableState<Boolean>
) : (FocusSkinData) -> Unit {
    override fun invoke(skin: FocusSkinData) {
    if (skin.isVip && !isVip) {
        showVipDialog.value = true
    } else {
        selectedSkinId.value = skin.id
    }
    }
}
