/*
 * Provides a no-argument callback whose body is empty; invoking it changes nothing.
 */
package com.almevio.android.ui.workspace

internal object MobileAccountContentLambda1 : () -> Unit {
    public override fun invoke() {
    }
}
