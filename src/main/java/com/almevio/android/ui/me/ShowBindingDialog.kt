/*
 * Sets the binding flag to true; repeated calls leave it true.
 */
package com.almevio.android.ui.me

import androidx.compose.runtime.MutableState

internal class ShowBindingDialog(private val binding: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        binding.value = true
    }
}
