/*
 * Grants each key once, only when due and in the foreground; a refused call leaves the key
 * unclaimed.
 */
package com.almevio.android.ui.workspace

class MobileSoundDeadline {
    private val claimed = mutableSetOf<String>()

    fun claim(key: String, due: Boolean, foreground: Boolean): Boolean {
        return due && foreground && claimed.add(key)
    }
}
