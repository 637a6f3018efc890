/*
 * Button label showing "保存中…" while busy and "新建" otherwise, so the button reflects whether a save
 * is running.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class NewOrSavingLabel(
    private val busy: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (busy) "保存中…" else "新建")
    }
}
