/*
 * Label content for a save button whose text depends on a busy flag fixed at construction. Each
 * invocation either skips its composition group or emits a single Text, with trace events around
 * it while tracing runs.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class SaveButtonLabel(
    private val busy: Boolean,
) : (RowScope, Composer, Int) -> Unit {
    @Suppress("FunctionName", "UNUSED_PARAMETER")
    override fun invoke(`$this$TextButton`: RowScope, `$composer`: Composer, `$changed`: Int) {
        if (`$changed` and 0x51 == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    2121903043,
                    `$changed`,
                    -1,
                    "com.almevio.android.ui.workspace.MobileTagNameContent.<anonymous>.<anonymous> (MobileTagLibraryScreen.kt:461)",
                )
            }
            Text(
                text = if (busy) "正在保存…" else "保存",
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
