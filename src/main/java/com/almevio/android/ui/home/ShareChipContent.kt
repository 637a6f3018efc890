/*
 * A composable wrapper that draws the share chip. Tapping the chip sets showShareResult to true.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.almevio.android.ui.workspace.MobileShareChip

@Suppress("UNUSED_PARAMETER")
internal class ShareChipContent(
    private val showShareResult: MutableState<Boolean>,
)
 {
    @Composable
    fun invoke() {
        MobileShareChip(onClick = { setShowShareResult(showShareResult, true) })
    }
}

internal fun setShowShareResult(state: MutableState<Boolean>, value: Boolean) { state.value = value }
