/*
 * Click callback that copies the account's current nickname into the edit field, then turns
 * editing on.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class NicknameEditClick(
    private val info: MobileAccountInfo,
    private val nameState: MutableState<String>,
    private val editingState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        nameState.value = info.nickname
        editingState.value = true
    }
}
