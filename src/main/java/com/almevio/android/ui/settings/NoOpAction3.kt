/*
 * Defines a do-nothing callback, private so only this file can reference it.
 */
package com.almevio.android.ui.settings

private object NoOpAction3 : () -> Unit { override fun invoke() {} }
