/*
 * Dismisses the password dialog without submitting, clearing all three fields so a reopened dialog
 * starts empty, the same reset the submit path applies.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileAccountContentLambda15_1_1(
    private val password: MutableState<Boolean>,
    private val currentPassword: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val repeatPassword: MutableState<String>,
) : () -> Unit {
    public override fun invoke() {
        password.value = false
        currentPassword.value = ""
        newPassword.value = ""
        repeatPassword.value = ""
    }
}
