/*
 * Lets an API receive each record that the engine has confirmed as saved.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

internal interface MobileSupplementMirror {
    suspend fun confirmed(record: JsonObject)
}
