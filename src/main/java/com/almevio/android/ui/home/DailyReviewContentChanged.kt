/*
 * Text-change handler that copies each new string, unfiltered, into the shared review content
 * state.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class DailyReviewContentChanged(
    private val reviewContent: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        reviewContent.value = it
    }
}
