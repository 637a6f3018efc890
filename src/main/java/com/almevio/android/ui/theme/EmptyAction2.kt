/*
 * Another stateless no-op callback object whose invoke performs nothing.
 */
package com.almevio.android.ui.theme

private object EmptyAction2 : () -> Unit {
        override fun invoke() { }
    }
