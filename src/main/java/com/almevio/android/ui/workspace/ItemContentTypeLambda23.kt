/*
 * Turns a per-item content-type function into an index-based one, so index 2 yields
 * contentType(items[2]).
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

private class ItemContentTypeLambda23(
    private val contentType: (JsonObject) -> Any?,
    private val items: List<JsonObject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
