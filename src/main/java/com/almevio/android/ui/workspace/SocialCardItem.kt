/*
 * Lazy-list item that shows the private feedback as one SocialCard. The card's content is a
 * SocialCardBody built from the same state and media.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** 从 MobileCommunityScreen.kt 拆分：显示私密反馈 SocialCard 的列表 item lambda。 */
internal fun SocialCardItem(
    state: MobileCommunityState,
    media: @Composable (List<String>, Boolean) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    SocialCard(SocialCardBody(state, media))
}
