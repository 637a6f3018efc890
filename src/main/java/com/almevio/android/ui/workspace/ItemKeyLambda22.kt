/*
 * Turns a per-item key function into an index-based one with the (Int) -> Any? shape.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

private class ItemKeyLambda22(
    private val key: (JsonObject) -> Any?,
    private val items: List<JsonObject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
