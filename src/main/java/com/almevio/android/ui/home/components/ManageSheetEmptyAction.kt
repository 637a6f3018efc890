/*
 * A shared no-op callback for places that require a handler but should do nothing.
 */
package com.almevio.android.ui.home.components

internal val manageSheetEmptyAction: () -> Unit = {}
