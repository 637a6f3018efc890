/*
 * A singleton callback that does nothing, for () -> Unit parameters.
 */
package com.almevio.android.ui.home.components

internal object NoOpAction : Function0<Unit> {

    override fun invoke() = Unit
}

/**
 * 空操作回调。
 */
private fun NoOpAction() {}
