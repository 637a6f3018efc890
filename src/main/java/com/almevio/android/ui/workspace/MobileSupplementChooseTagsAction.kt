/*
 * A no-argument callback that turns the shared choosingTags flag on and never turns it off.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileSupplementChooseTagsAction(
    private val choosingTags: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        choosingTags.value = true
    }

}
