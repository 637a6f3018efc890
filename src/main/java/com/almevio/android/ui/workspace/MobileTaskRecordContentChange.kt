/*
 * Passes edited content text straight into contentState, with no trimming or checking.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileTaskRecordContentChange(
    private val contentState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        contentState.value = value
    }
}
