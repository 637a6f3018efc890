/*
 * The same label logic as FirstSaveLabel: the shared state's busy flag switches the text between
 * saving and finish-and-record.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SecondSaveLabel(private val state: MobileOpenRecordState) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (state.busy) "保存中…" else "结束并记录")
    }
}
