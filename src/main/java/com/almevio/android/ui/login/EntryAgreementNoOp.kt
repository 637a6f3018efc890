/*
 * Zero-argument callback that does nothing when invoked.
 */
package com.almevio.android.ui.login

private object EntryAgreementNoOp : () -> Unit {
    override fun invoke() = Unit
}
