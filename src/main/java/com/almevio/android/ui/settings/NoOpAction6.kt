/*
 * Defines a do-nothing callback, private so only this file can reference it.
 */
package com.almevio.android.ui.settings

private object NoOpAction6 : () -> Unit { override fun invoke() {} }
