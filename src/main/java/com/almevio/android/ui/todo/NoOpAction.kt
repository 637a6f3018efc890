/*
 * Provides one shared callback that does nothing, usable wherever an action is required.
 */
package com.almevio.android.ui.todo

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
