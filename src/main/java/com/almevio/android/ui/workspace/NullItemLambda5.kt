/*
 * Returns null for every JSON object it is given.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

private object NullItemLambda5 : (JsonObject) -> Nothing? {
    override fun invoke(item: JsonObject): Nothing? = null
}
