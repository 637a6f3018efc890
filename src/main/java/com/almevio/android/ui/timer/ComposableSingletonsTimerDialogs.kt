/*
 * Keeps the timer dialogs' button labels and title as composable lambdas held in one object, so
 * each is built once and the same instance is reused. Labels take a RowScope receiver, matching
 * Material 3 button content slots.
 */
package com.almevio.android.ui.timer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Shared composable content for the timer dialogs' buttons and title.
object `ComposableSingletons$TimerDialogsKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
    }

    internal val lambda_2: @Composable () -> Unit = {
    }

    internal val lambda_3: @Composable () -> Unit = {
    }

    internal val lambda_4: @Composable () -> Unit = {
    }

    internal val saveAndMarkDoneLabel: @Composable RowScope.() -> Unit = {
        Text(text = "保存并标记为完成")
    }

    internal val saveDurationOnlyLabel: @Composable RowScope.() -> Unit = {
        Text(text = "仅保存时长")
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    /**
     * Has no RowScope receiver, so it suits a plain content slot; styled at 20sp bold to stand
     * above the button labels.
     */
    internal val endFocusTitle: @Composable () -> Unit = {
        Text(
            text = "结束专注",
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
