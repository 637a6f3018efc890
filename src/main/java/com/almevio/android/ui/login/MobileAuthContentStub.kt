/*
 * Action handler stub that ignores both its arguments and always returns zero.
 */
package com.almevio.android.ui.login

private object MobileAuthContentStub : (MobileAuthAction, String) -> Int {
    override fun invoke(action: MobileAuthAction, value: String): Int =
        0
}
