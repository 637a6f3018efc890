/*
 * Copies typed text into the repeatPassword state that the submit callback reads later.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileAccountContentLambda16_1_3_1(
    private val repeatPassword: MutableState<String>,
) : (String) -> Unit {
    public override fun invoke(value: String) {
        repeatPassword.value = value
    }
}
