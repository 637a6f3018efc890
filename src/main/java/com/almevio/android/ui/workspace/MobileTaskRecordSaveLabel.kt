/*
 * Makes the save button label, which shows a saving text while busyState is true and the save
 * prompt otherwise.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class MobileTaskRecordSaveLabel(
    private val busyState: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (busyState.value) "正在保存…" else "保存关联记录")
    }
}
