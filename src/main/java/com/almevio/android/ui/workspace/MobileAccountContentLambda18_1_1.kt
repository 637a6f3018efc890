/*
 * Closes the time-zone list by clearing the shared zones flag, without saving a choice.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileAccountContentLambda18_1_1(
    private val zones: MutableState<Boolean>,
) : () -> Unit {
    public override fun invoke() {
        zones.value = false
    }
}
