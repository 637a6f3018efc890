/*
 * Accepts a String, discards it, and produces no effect.
 */
package com.almevio.android.ui.workspace

private val lambda14: Function1<String, Unit> = {}
