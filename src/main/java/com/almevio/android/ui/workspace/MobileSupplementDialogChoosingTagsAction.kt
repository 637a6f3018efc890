/*
 * A click handler that only switches the choosingTags state to true through its setter; nothing
 * here sets it back.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileSupplementDialogChoosingTagsAction(
    private val choosingTags: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        mobileSupplementDialogSetChoosingTags(choosingTags, true)
    }
}
