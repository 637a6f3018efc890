/*
 * A lazy-list item that shows the system theme card, marks it selected only when the current key
 * equals "system", and reports that key on click.
 */
package com.almevio.android.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SystemThemeItem(
    private val selected: String,
    private val onPick: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SystemThemeCard(
            selected = selected == "system",
            onClick = { onPick("system") },
        )
    }
}
