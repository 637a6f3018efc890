/*
 * Closes the record editor without any refresh, unlike the close action.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileTimelineScreenCancelEditAction(
    private val editing: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        editing.value = null
    }
}
