/*
 * Copies each new text-field value into the name state, which onProfile later reads on save.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileAccountContentLambda12_1_1_1(
    private val name: MutableState<String>,
) : (String) -> Unit {
    public override fun invoke(value: String) {
        name.value = value
    }
}
