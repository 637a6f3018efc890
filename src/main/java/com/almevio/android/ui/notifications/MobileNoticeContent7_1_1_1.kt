/*
 * Lazy-list item that shows an error message in the theme's error colour, followed by a retry
 * button wired to onRefresh.
 */
package com.almevio.android.ui.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** MobileNoticeContent 内嵌的 Compose lambda：错误信息与重试按钮。 */
internal class MobileNoticeContent7_1_1_1(
    private val text: String,
    private val onRefresh: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.error,
        )
        // Tapping Retry calls the onRefresh callback given at construction directly, without
        // passing arguments or keeping extra state.
        TextButton(onClick = onRefresh) { Text("重试") }
    }
}
