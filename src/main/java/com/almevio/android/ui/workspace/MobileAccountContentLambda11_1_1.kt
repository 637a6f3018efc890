/*
 * Cancels name editing by setting the shared editing flag to false; the typed name is kept.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileAccountContentLambda11_1_1(
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    public override fun invoke() {
        editing.value = false
    }
}
