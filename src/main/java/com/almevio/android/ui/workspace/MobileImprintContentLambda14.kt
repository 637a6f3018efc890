/*
 * Accepts a String, discards it, and produces no effect.
 */
package com.almevio.android.ui.workspace

private val ignoreString: Function1<String, Unit> = {}
