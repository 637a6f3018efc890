/*
 * Reads and saves a day's HTML. The overloads that take an owner ignore it by default, so they are
 * scoped by account only where an implementation overrides them.
 */
package com.almevio.android.ui.workspace

interface MobileImprintAPI {
    suspend fun read(day: String): String

    /** 带账号键的读（默认回退到无 owner 版本） */
    suspend fun read(day: String, owner: String): String {
        return read(day)
    }

    suspend fun save(day: String, html: String)

    /** 带账号键的保存（默认回退到无 owner 版本） */
    suspend fun save(day: String, html: String, owner: String) {
        save(day, html)
    }
}
