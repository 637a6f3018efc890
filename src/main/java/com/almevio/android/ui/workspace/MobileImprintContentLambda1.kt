/*
 * A callback with no arguments that does nothing when invoked.
 */
package com.almevio.android.ui.workspace

private val noOpAction: Function0<Unit> = {}
