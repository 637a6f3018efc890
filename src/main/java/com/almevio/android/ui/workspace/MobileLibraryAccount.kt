/*
 * Holds the library account read from a JSON response. Its custom and archived tag lists are read
 * from the settings each time they are accessed.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

data class MobileLibraryAccount(val id: Int, val nickname: String, val settings: JsonObject, val colors: Map<String, String>) {
    val tags: List<String> get() = libStrings(settings.get("customTags"))
    val archived: List<String> get() = libStrings(settings.get("archivedTags"))
    /**
     * The user object may sit under "user" or be the data itself, and a missing or non-positive id
     * throws. The nickname falls back to the email and then a default label.
     */
    companion object { fun parse(response: JsonObject): MobileLibraryAccount { val user = MobileLibraryRules.data(response).let { it.get("user") as? JsonObject ?: it }; val id = libNumber(user.get("id"))?.toInt()?.takeIf { it > 0 } ?: throw IllegalStateException("账号资料未能读取"); return MobileLibraryAccount(id, libString(user.get("nickname")) ?: libString(user.get("email")) ?: "我的账号", libObject(user.get("settings")).deepCopy(), libObject(user.get("tagColors")).entrySet().mapNotNull { entry -> libString(entry.value)?.let { entry.key to it } }.toMap()) } }
}
