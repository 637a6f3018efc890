/*
 * Flips the show-all flag on every click, so two clicks restore the previous value.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

/** TagSelectorDialog 切换显示全部标签 */
internal class ToggleShowAllAction(private val showAll: MutableState<Boolean>) {
    operator fun invoke() { showAll.value = !showAll.value }
}
