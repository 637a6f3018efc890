/*
 * Stateless singleton callback whose invocation does nothing and returns Unit.
 */
package com.almevio.android.ui.home.components

internal object TagSelectorNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
