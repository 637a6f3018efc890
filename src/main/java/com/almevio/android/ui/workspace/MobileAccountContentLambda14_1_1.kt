/*
 * Sends the three password field values to onPassword, along with a callback that hides the dialog
 * and resets every field.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileAccountContentLambda14_1_1(
    private val onPassword: Function4<String, String, String, Function0<Unit>, Unit>,
    private val currentPassword: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val repeatPassword: MutableState<String>,
    private val password: MutableState<Boolean>,
) : () -> Unit {
    /**
     * All three values are read at call time, and repeatPassword is passed as typed, not compared
     * here.
     */
    public override fun invoke() {
        // On success the dialog closes and all fields are cleared
        onPassword(
          currentPassword.value,
          newPassword.value,
          repeatPassword.value,
          {
            // Nothing is cleared directly; the fields keep their text until onPassword calls this
            // callback.
            password.value = false
            currentPassword.value = ""
            newPassword.value = ""
            repeatPassword.value = ""
          },
        )
    }
}
