package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

/**
 * A suspending JSON request by path, with GET as the default method.
 */
interface MobileLibraryAPI { suspend fun call(path: String, method: String = "GET", body: JsonObject? = null): JsonObject }
