/*
 * A callback with no arguments that does nothing when invoked.
 */
package com.almevio.android.ui.workspace

private val lambda1: Function0<Unit> = {}
