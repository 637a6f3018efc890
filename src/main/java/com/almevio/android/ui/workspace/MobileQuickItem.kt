/*
 * Builds a quick-record entry from a JSON object and derives its subtitle. A missing id or name
 * stops parsing with an error, while the other fields fall back to defaults.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

data class MobileQuickItem(val id: Int, val icon: String, val name: String, val tags: List<String>, val start: String, val end: String, val timed: Boolean, val rating: Int, val order: Int) {
    val subtitle: String get() = if (timed) "$start – $end" else "点一下 = 开始计时"
    companion object {
        fun parse(value: JsonObject): MobileQuickItem {
            val id = libNumber(value["id"])?.toInt() ?: error("快捷记录缺少编号")
            val name = libString(value["name"]) ?: error("快捷记录格式无法识别")
            val start = libString(value["startTime"]).orEmpty()
            val end = libString(value["endTime"]).orEmpty()
            // If libBool yields null, timed is inferred from the two times, so start "09:00" with
            // an empty end gives false.
            return MobileQuickItem(id, libString(value["icon"]) ?: "🏃", name, libStrings(value["tags"]), start, end, (libBool(value["useTimeRange"]) ?: (start.isNotEmpty() && end.isNotEmpty())), libNumber(value["rating"])?.toInt() ?: 0, libNumber(value["sortOrder"])?.toInt() ?: 0)
        }
    }
}
