/*
 * A do-nothing success callback for date moves that need no follow-up.
 */
package com.almevio.android.ui.workspace

private object MoveDateNoop : () -> Unit {
    override fun invoke() = Unit
}
