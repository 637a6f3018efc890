/*
 * Content-type function that always returns null, so all items share one type.
 */
package com.almevio.android.ui.workspace

internal val DefaultContentType: (Any?) -> Any? = { null }
