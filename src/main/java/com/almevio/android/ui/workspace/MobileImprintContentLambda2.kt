/*
 * Another callback with no arguments; invoking it has no effect.
 */
package com.almevio.android.ui.workspace

private val noOpAction: Function0<Unit> = {}
