/*
 * Holds a fixed catalog of color themes plus retired ones, and tracks the current choice as
 * Compose observable state. The saved key is read from and written to the "mobile_appearance"
 * shared preferences under "theme". A separate preview key can temporarily override the saved key.
 * Lookups fall back to retired entries, then to the first catalog entry, so any string resolves to
 * some theme. Call load before reading key so the stored choice replaces the default.
 */
package com.almevio.android.ui.theme

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

object MobileThemes {
    /**
     * Order matters because the first entry is the fallback for unknown keys. getFreeThemes and
     * getVipThemes also keep this order.
     */
    val all = listOf(
        MobileTheme("liquid", "琉璃 · 流光", Color(0xFF5B5BD6), Color(0xFFF1EFEC), listOf(Color(0xFFFFD2A8), Color(0xFFBFCBFF), Color(0xFFB7E8D4)), description = "和网页版一样的流光底色"),
        MobileTheme("liquid-blue", "琉璃 · 冰蓝", Color(0xFF2C6DB5), Color(0xFFEDF1F4), listOf(Color(0xFFBFE3F3), Color(0xFFDCE7F8), Color(0xFFA9DAD9)), description = "冰川澄蓝，清爽专注"),
        MobileTheme("liquid-night", "琉璃 · 曜夜", Color(0xFF9C9CFF), Color(0xFF121317), listOf(Color(0xFF533322), Color(0xFF232A50), Color(0xFF184639)), description = "深色，晚上不刺眼", dark = true),
        MobileTheme("classic", "云白经典", Color(0xFF667EEA), Color(0xFFF4F6FB), listOf(Color(0xFFDCE5FF), Color(0xFFEFF3FC), Color(0xFFC9D8FF)), description = "清透云白，经典靛蓝"),
        MobileTheme("ink", "静墨信笺", Color(0xFFB0813F), Color(0xFFF3EFE7), listOf(Color(0xFFEBDCC4), Color(0xFFF6F0E4), Color(0xFFDECBA8)), description = "温润纸感，暖金墨韵"),
        MobileTheme("liquid-purple", "琉璃 · 紫雾", Color(0xFF734EC9), Color(0xFFF0EDF4), listOf(Color(0xFFD8C6F6), Color(0xFFE9E2FA), Color(0xFFB9A6EC)), description = "朦胧丁香，温柔沉静", vip = true),
        MobileTheme("liquid-green", "琉璃 · 森绿", Color(0xFF2E9E80), Color(0xFFEDF2EF), listOf(Color(0xFFC5E6D2), Color(0xFFDDEFE6), Color(0xFFA9D8CC)), description = "林间苍翠，舒缓护眼", vip = true),
        MobileTheme("liquid-rose", "琉璃 · 玫瑰", Color(0xFFAE446D), Color(0xFFF4EDEF), listOf(Color(0xFFF2C7CF), Color(0xFFF6E1E9), Color(0xFFE4C2DA)), description = "玫瑰绯红，雅致温润", vip = true),
        MobileTheme("mist", "晨雾青瓷", Color(0xFF2F9E8F), Color(0xFFEDF3F2), listOf(Color(0xFFBCE5DE), Color(0xFFE1F1EE), Color(0xFFA9D8D1)), description = "青瓷微雾，清雅宁静", vip = true),
        MobileTheme("cream", "暖阳奶芙", Color(0xFFE8825A), Color(0xFFFBF2E8), listOf(Color(0xFFFAD8BE), Color(0xFFFCEBD9), Color(0xFFF4C5A3)), description = "暖阳杏橘，温柔治愈", vip = true),
        MobileTheme("night", "玄墨鎏金", Color(0xFFD4A24C), Color(0xFF151820), listOf(Color(0xFF4B3B1F), Color(0xFF242938), Color(0xFF3A2E1A)), description = "玄黑鎏金，尊享暗夜", vip = true, dark = true),
        MobileTheme("sakura", "樱粉微醺", Color(0xFFC86B85), Color(0xFFFAF2F4), listOf(Color(0xFFF7C9D7), Color(0xFFFCE8EE), Color(0xFFEBC2D2)), description = "雾粉微透，灰粉深墨", vip = true),
        MobileTheme("moss", "旷野松烟", Color(0xFF3D6B59), Color(0xFFF0F1EC), listOf(Color(0xFFC6D8CE), Color(0xFFE3EAE4), Color(0xFFB3C9BE)), description = "松烟苔绿，旷野沉心", vip = true),
        MobileTheme("latte", "秋日拿铁", Color(0xFF9C6B43), Color(0xFFF5EFE8), listOf(Color(0xFFE4D1BC), Color(0xFFF2E7DA), Color(0xFFD7BEA2)), description = "燕麦浅咖，浓缩摩卡", vip = true),
    )

    // Themes no longer listed but still accepted as saved values
    val legacy = mapOf("timarkin-green" to MobileTheme("timarkin-green", "薄荷绿", Color(0xFF35AE7A), Color(0xFFF4F8F5), listOf(Color(0xFFD4F1E2), Color(0xFFFFFFFF), Color(0xFF35AE7A)), description = "清爽的薄荷绿 + 浅色底"))

    /**
     * Compose state, so readers recompose when load or set changes it.
     */
    val key = mutableStateOf("liquid")
    val previewKey = mutableStateOf<String?>(null)

    fun getFreeThemes() = all.filter { !it.vip }
    fun getVipThemes() = all.filter { it.vip }

    /**
     * Tries the catalog, then the legacy map, then the first entry. For example, "timarkin-green"
     * gives the legacy theme, while "system" or an unknown key gives "liquid".
     */
    fun selected(key: String): MobileTheme = all.find { it.key == key } ?: legacy[key] ?: all.first()

    /**
     * "system" always reports false here, even though selected would resolve it to the first
     * theme.
     */
    fun isVip(key: String): Boolean = key != "system" && selected(key).vip

    // A previewed theme takes precedence over the saved one
    val effectiveKey: String get() = previewKey.value ?: key.value

    fun load(context: Context) {
        val preferences = context.getSharedPreferences("mobile_appearance", Context.MODE_PRIVATE)
        // getString's default covers a missing entry, and the elvis only handles the nullable
        // return type. The stored value is not checked against the catalog.
        key.value = preferences.getString("theme", "liquid") ?: "liquid"
    }

    fun set(context: Context, value: String) {
        // Throws IllegalArgumentException for any key outside the catalog, the legacy map or
        // "system", before anything is persisted.
        require(value == "system" || all.any { it.key == value } || legacy.containsKey(value))
        context.getSharedPreferences("mobile_appearance", Context.MODE_PRIVATE)
            .edit().putString("theme", value).apply()
        // Clearing the preview makes effectiveKey return the new key. apply() writes
        // asynchronously, while the in-memory state updates at once.
        previewKey.value = null
        key.value = value
    }
}
