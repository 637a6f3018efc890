/*
 * Accepts an Int and ignores it; calling it changes nothing.
 */
package com.almevio.android.ui.workspace

private val lambda12: Function1<Int, Unit> = {}
