/*
 * Dismisses the delete prompt by clearing the pending record, so nothing is deleted and no refresh
 * runs.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.TimeRecord

internal class MobileTimelineScreenCancelDeleteAction(
    private val deleting: MutableState<TimeRecord?>
) : () -> Unit {
    override fun invoke() {
        deleting.value = null
    }
}
