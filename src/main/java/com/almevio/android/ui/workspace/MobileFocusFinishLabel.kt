/*
 * Supplies the finish button's label, whose text switches on the busy flag of the store state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Because state.value is read inside the lambda, the label recomposes whenever busy changes.
 */
@Composable
private fun mobileFocusFinishLabel(
    state: State<MobileOpenRecordState>,
): @Composable RowScope.() -> Unit = {
                        // Shows the saving label while the store is busy.
                        Text(if (state.value.busy) "正在保存…" else "结束并记下")
                    }
