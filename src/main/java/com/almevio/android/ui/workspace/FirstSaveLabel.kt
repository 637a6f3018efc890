/*
 * A button label that reads state.busy on each composition, showing a saving text while busy and a
 * finish-and-record text otherwise.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class FirstSaveLabel(private val state: MobileOpenRecordState) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (state.busy) "保存中…" else "结束并记录")
    }
}
