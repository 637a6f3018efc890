/*
 * Ignores both strings and never invokes the callback it is passed.
 */
package com.almevio.android.ui.workspace

private val ignoreStringsAndCallback: Function3<String, String, () -> Unit, Unit> = { _, _, _ -> }
