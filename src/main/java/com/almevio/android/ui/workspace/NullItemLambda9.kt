/*
 * Always returns null and never reads the JSON object passed in.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

private object NullItemLambda9 : (JsonObject) -> Nothing? {
    override fun invoke(item: JsonObject): Nothing? = null
}
