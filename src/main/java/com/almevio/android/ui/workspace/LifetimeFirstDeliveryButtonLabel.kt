/*
 * Draws the delivery button's text from the shared saving flag, so the label switches from the
 * claim prompt to a saving message while the request runs.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class LifetimeFirstDeliveryButtonLabel(
    private val saving: MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun RowScope.invoke() {
        Text(
            if (saving.value) "正在保存…" else "收下我的专属号",
            fontWeight = FontWeight.Bold,
        )
    }
}
