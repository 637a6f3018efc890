/*
 * Renders a pair of text buttons inside a lazy list item, holding no state of its own and acting
 * only through the handler and callback it is given.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Two text buttons below a public page: one opens the page through the [UriHandler],
 * the other navigates back via [onPage].
 */
@Composable
internal fun LazyItemScope.MobilePublicScreenTextButtons(
    onPage: (MobilePublicPage) -> Unit,
    uri: UriHandler,
    page: MobilePublicPage,
) {
    TextButton(onClick = { uri.openUri(page.url) }) {
        Text(page.label, color = PubOnSurfaceVariant, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
    // Keyed on onPage, so the back lambda keeps its identity across recompositions until the
    // caller passes a new callback, and it always returns to ABOUT.
    val onBack = remember(onPage) { { onPage(MobilePublicPage.ABOUT) } }
    TextButton(onClick = onBack) {
        Text("返回")
    }
}
