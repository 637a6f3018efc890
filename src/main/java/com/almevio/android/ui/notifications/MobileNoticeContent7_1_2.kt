/*
 * Lazy-list item with a back button whose tap calls onBack. The button's label is an auto-mirrored
 * arrow plus text, so the arrow flips direction in right-to-left layouts.
 */
package com.almevio.android.ui.notifications

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** MobileNoticeContent 内嵌的 Compose lambda：返回按钮。 */
internal class MobileNoticeContent7_1_2(
    private val onBack: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        TextButton(onClick = onBack) {
            // The content description is null because the adjacent text already names the action.
            // The 18 dp size keeps the icon in line with the label.
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            // Inside the button's row content, a 6 dp gap separates the icon from the text.
            Spacer(Modifier.width(6.dp))
            Text("返回")
        }
    }
}
