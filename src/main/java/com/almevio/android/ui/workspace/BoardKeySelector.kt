/*
 * Builds a lazy-list key from the first card's date, so the list must be non-empty.
 */
package com.almevio.android.ui.workspace

internal object BoardKeySelector : (List<MobileImprintHistoryCard>) -> Any {
    override fun invoke(value: List<MobileImprintHistoryCard>): Any = "board:${value.first().date}"
}
