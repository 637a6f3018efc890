/*
 * A callback with no arguments that returns Unit without doing anything.
 */
package com.almevio.android.ui.workspace

private val noOpAction: Function0<Unit> = {}
