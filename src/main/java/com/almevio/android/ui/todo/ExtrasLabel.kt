/*
 * Supplies the content of a row-scoped control that shows one of two fixed texts, chosen by the
 * extras flag, at the shared small font size.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.almevio.android.ui.workspace.miniSp

/**
 * The flag is read inside the composable lambda, so when it changes, for example through
 * extrasToggle, the text recomposes to the other label.
 */
internal fun extrasLabel(extras: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    Text(
        if (extras.value) {
            "\u6536\u8d77\u66f4\u591a\u8bbe\u7f6e \u203a"
        } else {
            "\u66f4\u591a\u8bbe\u7f6e\uff1a\u5907\u6ce8\u3001\u9884\u8ba1\u65f6\u957f\u3001\u5b50\u4efb\u52a1\u3001\u72b6\u6001\u3001\u4fbf\u7b7e\u8272 \u203a"
        },
        fontSize = miniSp(24)
    )
}
