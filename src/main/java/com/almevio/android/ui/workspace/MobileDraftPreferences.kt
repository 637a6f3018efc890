/*
 * Stores composer drafts in a private SharedPreferences file and writes changes synchronously.
 */
package com.almevio.android.ui.workspace

import android.content.Context

class MobileDraftPreferences(context: Context) : MobileDraftStorage {
    /**
     * Using the application context keeps no reference to the caller's Context.
     */
    private val prefs = context.applicationContext.getSharedPreferences(
        "mobile_composer_drafts",
        Context.MODE_PRIVATE,
    )

    override fun read(key: String): String? = prefs.getString(key, null)

    /**
     * commit() blocks until the edit is persisted and returns whether it succeeded, and write and
     * remove report that result.
     */
    override fun write(key: String, value: String): Boolean =
        prefs.edit().putString(key, value).commit()

    override fun remove(key: String): Boolean = prefs.edit().remove(key).commit()
}
