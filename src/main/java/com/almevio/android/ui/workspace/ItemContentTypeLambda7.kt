/*
 * Maps a list index to a content type by passing items[index] to contentType: index 3 gives
 * contentType(items[3]).
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

private class ItemContentTypeLambda7(
    private val contentType: (JsonObject) -> Any?,
    private val items: List<JsonObject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
