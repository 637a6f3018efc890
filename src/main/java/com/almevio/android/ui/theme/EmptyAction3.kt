/*
 * A third no-op callback singleton with an empty invoke body.
 */
package com.almevio.android.ui.theme

private object EmptyAction3 : () -> Unit {
        override fun invoke() { }
    }
