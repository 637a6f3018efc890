/*
 * Button label as a RowScope composable that reads reverseState, so the text recomposes whenever
 * the pending count changes.
 */
package com.almevio.android.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.almevio.android.data.manager.CalendarReverseState

/** 反向同步按钮内容：重试日历同步（pending 项数）。 */
internal class CalendarReverseButtonText(
    private val reverseState: State<CalendarReverseState>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // With pending equal to 3, the label reads "重试日历同步（3 项）".
        Text(text = "重试日历同步（" + reverseState.value.pending + " 项）")
    }
}
