/*
 * Defines a string storage contract keyed by name, where write and remove report a Boolean result.
 */
package com.almevio.android.ui.workspace

interface MobileDraftStorage {
    fun read(key: String): String?
    fun write(key: String, value: String): Boolean
    fun remove(key: String): Boolean
}
