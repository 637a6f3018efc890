/*
 * A callback with no arguments whose body is empty, so it has no effect.
 */
package com.almevio.android.ui.workspace

private val noOpAction: Function0<Unit> = {}
