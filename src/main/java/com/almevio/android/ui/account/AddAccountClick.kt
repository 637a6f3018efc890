/*
 * Forwards a click to the supplied add-account callback.
 */
package com.almevio.android.ui.account

import kotlin.Unit

internal class AddAccountClick(private val onAddAccount: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        onAddAccount()
    }
}
