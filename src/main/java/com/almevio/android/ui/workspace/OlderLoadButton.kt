/*
 * Lazy-list item for the load-earlier button, which sends its click through an OlderLoadAction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

/** 从 MobileCommunityScreen.kt 拆分：加载更早消息按钮的列表 item lambda。 */
internal class OlderLoadButton(
    private val onAction: (String, JsonObject) -> Unit,
    private val state: MobileCommunityState,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // Keyed on onAction, so the same handler instance is kept across recompositions and is
        // rebuilt only when onAction changes.
        val loadOlder = remember(onAction) { OlderLoadAction(onAction) }
        // The button is disabled while detailLoading is true.
        TextButton(onClick = loadOlder, enabled = !state.detailLoading, content = { Text("加载更早") })
    }
}
