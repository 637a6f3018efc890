/*
 * Another no-argument callback with an empty body; calling it has no effect.
 */
package com.almevio.android.ui.workspace

internal object MobileAccountContentLambda2 : () -> Unit {
    public override fun invoke() {
    }
}
