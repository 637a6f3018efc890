/*
 * Success callback for the organize request: stores the organized text, ends the organizing state
 * and switches the screen to showing the result.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState

internal class OrganizedResultHandler(
    private val organizedContentState: MutableState<String>,
    private val isOrganizingState: MutableState<Boolean>,
    private val showResultState: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(organized: String) {
        organizedContentState.value = organized
        isOrganizingState.value = false
        showResultState.value = true
    }
}
