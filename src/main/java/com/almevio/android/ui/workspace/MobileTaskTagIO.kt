/*
 * Tag operations without explicit token; ranks defaults to an empty map.
 */
package com.almevio.android.ui.workspace

interface MobileTaskTagIO {
    suspend fun load(): MobileLibraryAccount
    suspend fun ranks(): Map<String, List<String>> = emptyMap()
    suspend fun ensure(tags: List<String>)
}
