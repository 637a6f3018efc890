package com.almevio.android.ui.home.components

/**
 * Click handler that closes the tag suggestion list by setting its shared visibility flag to
 * false.
 */
internal class HideTagSuggestions(private val showTagSuggestions: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showTagSuggestions.value = false
    }
}
