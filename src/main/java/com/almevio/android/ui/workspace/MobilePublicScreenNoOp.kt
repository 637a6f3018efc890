/*
 * A single shared instance whose invocation returns Unit and changes no state.
 */
package com.almevio.android.ui.workspace

/* Default no-op callback for MobilePublicScreen. */
private object MobilePublicScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
