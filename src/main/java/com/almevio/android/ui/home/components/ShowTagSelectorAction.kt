/*
 * Makes a click handler that opens the tag selector by setting its flag to true.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

private fun showTagSelectorAction(showTagSelector: MutableState<Boolean>) = {
    showTagSelector.value = true
}
