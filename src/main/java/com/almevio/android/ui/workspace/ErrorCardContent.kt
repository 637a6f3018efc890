/*
 * Shows an error card as a lazy-list item; the card's retry action reloads the month through
 * RefreshMonthCallback, using the same model, cells and month state this item was given.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ErrorCardContent(
    private val message: String,
    private val monthModel: MobileRangeViewModel,
    private val cells: List<MobileMonthCell>,
    private val month: MutableState<String>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        MobileErrorCard(
            message = message,
            onRetry = RefreshMonthCallback(monthModel, cells, month),
        )
    }
}
