/*
 * Empties Coil's image caches and reports through done whether that worked.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import coil.Coil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun clearImageCaches(context: Context, done: (Boolean) -> Unit) {
    // The memory cache is cleared before the disk cache, on the IO dispatcher. A missing cache is
    // skipped, and any thrown exception makes done receive false.
    val cleared = runCatching { withContext(Dispatchers.IO) { Coil.imageLoader(context).memoryCache?.clear(); Coil.imageLoader(context).diskCache?.clear() } }
    done(cleared.isSuccess)
}
