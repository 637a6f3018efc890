/*
 * Maps a list index to a content type by calling contentType on items[index]: index 0 gives
 * contentType(items[0]).
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

private class ItemContentTypeLambda3(
    private val contentType: (JsonObject) -> Any?,
    private val items: List<JsonObject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
