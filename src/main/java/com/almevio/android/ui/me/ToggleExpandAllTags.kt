/*
 * Flips the shared expandAllTags flag on each call, so two calls restore the original value.
 */
package com.almevio.android.ui.me

import androidx.compose.runtime.MutableState

internal class ToggleExpandAllTags(private val expandAllTags: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        expandAllTags.value = !expandAllTags.value
    }
}
