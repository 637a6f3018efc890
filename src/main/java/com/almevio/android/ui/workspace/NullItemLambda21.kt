/*
 * Maps any JSON object to null and ignores its contents.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

private object NullItemLambda21 : (JsonObject) -> Nothing? {
    override fun invoke(item: JsonObject): Nothing? = null
}
