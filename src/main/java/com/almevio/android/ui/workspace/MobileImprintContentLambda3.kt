/*
 * Takes one String, ignores it, and does nothing else.
 */
package com.almevio.android.ui.workspace

private val ignoreString: Function1<String, Unit> = {}
