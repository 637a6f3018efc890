/*
 * A singleton no-op callback; invoking it does nothing.
 */
package com.almevio.android.ui.theme

private object EmptyAction1 : () -> Unit {
        override fun invoke() { }
    }
