/*
 * Label content for a text button that shows the target name across the full width of the row. On
 * each invocation with its composer, it either skips its group or emits one Text. It brackets that
 * emission with trace events only while tracing is active.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

internal class MergeButtonLabel(
    private val target: String,
) : (RowScope, Composer, Int) -> Unit {
    @Suppress("FunctionName", "UNUSED_PARAMETER")
    override fun invoke(`$this$TextButton`: RowScope, `$composer`: Composer, `$changed`: Int) {
        // Skipping happens only when the masked change flags equal 16 and the composer reports
        // skipping. In that case, the previously emitted Text is left as it was.
        if (`$changed` and 0x51 == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            // Trace start and end are each guarded by the same check, so they are always emitted
            // as a pair.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1439451015,
                    `$changed`,
                    -1,
                    "com.almevio.android.ui.workspace.MobileTagLibraryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MobileTagLibraryScreen.kt:65)",
                )
            }
            Text(
                text = target,
                modifier = Modifier.fillMaxWidth(),
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
