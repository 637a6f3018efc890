/*
 * Builds lazy-list item keys for history cards from their date.
 */
package com.almevio.android.ui.workspace

/**
 * Two cards with the same date get identical keys.
 */
internal val MobileImprintHistoryKey: (MobileImprintHistoryCard) -> String = { "history:${it.date}" }
