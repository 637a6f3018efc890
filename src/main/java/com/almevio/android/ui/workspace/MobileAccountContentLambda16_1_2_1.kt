/*
 * Copies typed text into the newPassword state that the submit callback reads later.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileAccountContentLambda16_1_2_1(
    private val newPassword: MutableState<String>,
) : (String) -> Unit {
    public override fun invoke(value: String) {
        newPassword.value = value
    }
}
