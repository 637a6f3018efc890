/*
 * Accepts an Int and ignores it; calling it changes nothing.
 */
package com.almevio.android.ui.workspace

private val ignoreInt: Function1<Int, Unit> = {}
