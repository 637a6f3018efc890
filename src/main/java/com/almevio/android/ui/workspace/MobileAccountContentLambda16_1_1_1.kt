/*
 * Copies typed text into the currentPassword state that the submit callback reads later.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileAccountContentLambda16_1_1_1(
    private val currentPassword: MutableState<String>,
) : (String) -> Unit {
    public override fun invoke(value: String) {
        currentPassword.value = value
    }
}
