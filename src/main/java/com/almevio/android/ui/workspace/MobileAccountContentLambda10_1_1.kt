/*
 * Passes the current name state to onProfile with a null second value, plus a completion callback
 * that clears the editing flag.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileAccountContentLambda10_1_1(
    private val onProfile: Function3<String?, String?, Function0<Unit>, Unit>,
    private val name: MutableState<String>,
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The name is read when this runs, not when the object is built.
     */
    public override fun invoke() {
        // Saves only the name; the editor closes once the update is done
        onProfile(
          name.value,
          null,
          { editing.value = false },
        )
    }
}
