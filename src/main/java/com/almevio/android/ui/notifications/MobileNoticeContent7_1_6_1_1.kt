/*
 * Button-content composable that draws the given text in the theme's error colour. The retry-read
 * button uses it as its row content, so the button's label looks like an error.
 */
package com.almevio.android.ui.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** MobileNoticeContent 内嵌的 Compose lambda：错误色文字。 */
internal class MobileNoticeContent7_1_6_1_1(
    private val text: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.error,
        )
    }
}
