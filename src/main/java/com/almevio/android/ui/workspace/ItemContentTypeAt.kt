/*
 * Turns a per-element content-type function into a per-index one, like keyAt.
 */
package com.almevio.android.ui.workspace

internal fun <T> List<T>.contentTypeAt(contentType: (T) -> Any?): (Int) -> Any? {
    return { i -> contentType(this[i]) }
}
