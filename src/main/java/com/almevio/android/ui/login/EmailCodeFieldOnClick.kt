/*
 * A single shared no-argument callback; invoking it runs no code and returns Unit.
 */
package com.almevio.android.ui.login

private object EmailCodeFieldOnClick : Function0<Unit> {

    override fun invoke() {
    }
}
