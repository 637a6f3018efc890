/*
 * Forwards an integer into the shared preview state, replacing its previous value.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileSupplementPreviewHandler(
    private val preview: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        preview.value = value
    }

}
