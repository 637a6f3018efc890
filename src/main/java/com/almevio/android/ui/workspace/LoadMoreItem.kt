/*
 * Shows a text button that requests another page by incrementing a shared counter, and disables
 * itself with a loading label while the shared flag is true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

@Composable
private fun LazyItemScope.LoadMoreItem(more: MutableIntState, loading: MutableState<Boolean>) {
    TextButton(
        onClick = { more.intValue += 1 },
        enabled = !loading.value,
    ) {
        Text(if (loading.value) "加载中…" else "加载更多")
    }
}

/*
 * Renders a full-width tappable footer whose only effect is to increment the caller's `more`
 * counter. Whatever observes that counter does the loading. The label and clickability both follow
 * `loading`, so while it is true the footer cannot bump the counter again.
 */

/** 「加载更多记录」行：加载中不可点击。 */
@Composable
internal fun LazyItemScope.LoadMoreItem(
    scheme: ColorScheme,
    more: MutableIntState,
    loading: MutableState<Boolean>,
) {
    // remember(more) keeps one click lambda across recompositions and builds a new one only if a
    // different state object is passed. Each tap adds exactly one, so 2 becomes 3.
    Text(
        text = if (loading.value) "加载中…" else "加载更多记录",
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(miniDp(18)))
            .background(scheme.surface)
            .clickable(enabled = !loading.value, onClick = remember(more) { { more.intValue += 1 } })
            .padding(miniDp(20)),
        color = scheme.primary,
        fontSize = miniSp(24),
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}
