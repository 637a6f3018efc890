/*
 * Passes a selected integer index to mobileSupplementDialogSetPreview along with the nullable
 * preview state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileSupplementDialogPreviewAction(
    private val preview: MutableState<Int?>,
) : Function1<Int, Unit> {
    override fun invoke(it: Int) {
        mobileSupplementDialogSetPreview(preview, it)
    }
}
