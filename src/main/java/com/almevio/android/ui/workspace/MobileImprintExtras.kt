/*
 * Turns JSON responses into imprint summaries, per-day levels and a stats line, and lays them out
 * as a Monday-first year calendar. parseSummaries and parseLevels produce the inputs that annual
 * combines, marking each day's content, level, and whether it is today or later. search filters
 * the same summaries by keyword.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import java.util.Calendar
import java.util.Locale

object MobileImprintExtras {
  data class Cell(
    val day: String,
    val has: Boolean,
    val level: Int,
    val today: Boolean,
    val future: Boolean
  )

  data class Month(val month: Int, val count: Int, val offset: Int, val cells: List<Cell>)

  data class Annual(val months: List<Month>, val days: Int, val highlights: Int)

  /**
   * Absent or non-primitive values give null; numbers and numeric strings are read as double and
   * truncated, so 3.9 becomes 3.
   */
  private fun JsonObject.optInt(key: String): Int? {
    val value = get(key)?.takeIf { it.isJsonPrimitive } ?: return null
    return runCatching { value.asDouble.toInt() }.getOrNull()
  }

  /**
   * Uses comma grouping whatever the device locale, so 12345 becomes 12,345.
   */
  fun number(value: Int): String = String.format(Locale.US, "%,d", value)

  fun statsText(response: JsonObject): String? {
    // A missing or non-primitive success flag counts as failure.
    val success = response.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
    if (!success) return null
    val data = response.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
    // The document count is required; a missing word count shows as 0.
    val documents = data.optInt("totalCount") ?: return null
    val words = data.optInt("totalWordCount") ?: 0
    return "共 ${number(documents)} 篇 · ${number(words)} 字"
  }

  fun parseSummaries(response: JsonObject): List<MobileImprintSummary> {
    val success = response.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
    // Unlike statsText, failure throws instead of returning null.
    if (!success) throw IllegalStateException("印记未能读取")
    val rows = response.get("data")?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
    return rows.mapNotNull { it.takeIf { row -> row.isJsonObject }?.asJsonObject }
      .map { item ->
        val date = item.get("date")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty().take(10)
        val excerpt = item.get("excerpt")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        val firstImage = item.get("firstImage")?.takeIf { it.isJsonPrimitive }?.asString
        MobileImprintSummary(date, excerpt, firstImage, item.optInt("wordCount") ?: 0)
      }
      .filter { MobileTodoEditorRules.validDay(it.date) }
  }

  fun hasContent(s: MobileImprintSummary): Boolean =
    s.excerpt.isNotBlank() || !s.firstImage.isNullOrBlank() || s.wordCount > 0

  fun parseLevels(response: JsonObject): Map<String, Int> {
    // Levels may sit under data or at the top level, as a list of date/level objects or an object
    // keyed by date.
    val source = response.get("data") ?: response
    val levels = linkedMapOf<String, Int>()
    when {
      source.isJsonArray -> source.asJsonArray.forEach { element ->
        val item = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@forEach
        val date = item.get("date")?.takeIf { it.isJsonPrimitive }?.asString?.take(10)
        val level = item.optInt("level")
        // Only positive levels are kept; a repeated date keeps the last value.
        if (date != null && level != null && level > 0) levels[date] = level
      }
      source.isJsonObject -> source.asJsonObject.entrySet().forEach { entry ->
        val object_ = entry.value.takeIf { it.isJsonObject }?.asJsonObject
        val level = object_?.optInt("level") ?: return@forEach
        if (level > 0) levels[entry.key.take(10)] = level
      }
    }
    return levels
  }

  fun annual(year: Int, summaries: List<MobileImprintSummary>, levels: Map<String, Int>, today: String): Annual {
    // Summaries without excerpt, image or words never count as content days.
    val available = summaries.filter(::hasContent).map { it.date }.toSet()
    var contentDays = 0
    var highlights = 0
    val months = (1..12).map { month ->
      val calendar = Calendar.getInstance().apply {
        // Clearing drops the current time fields so only the set date remains.
        clear()
        set(year, month - 1, 1)
      }
      // Leading blank cells before the first day, with weeks starting on Monday
      val offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
      val length = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
      var count = 0
      val cells = (1..length).map { day ->
        val key = String.format(Locale.US, "%04d-%02d-%02d", year, month, day)
        val has = key in available
        val level = levels[key] ?: 0
        if (has) count += 1
        if (has) contentDays += 1
        // A highlight needs both content and a positive level; both totals span all twelve months.
        if (has && level > 0) highlights += 1
        // Zero-padded keys compare as strings in date order, so future marks keys after today.
        Cell(key, has, level, key == today, key > today)
      }
      Month(month, count, offset, cells)
    }
    return Annual(months, contentDays, highlights)
  }

  /**
   * Stepping forward never passes the current year.
   */
  fun nextYear(year: Int, current: Int): Int = minOf(year + 1, current)

  fun search(summaries: List<MobileImprintSummary>, keyword: String): List<MobileImprintSummary> {
    val query = keyword.trim().lowercase(Locale.ROOT)
    // A blank keyword returns nothing rather than every summary.
    if (query.isEmpty()) return emptyList()
    return summaries.filter {
      "${it.date} ${it.excerpt}".lowercase(Locale.ROOT).contains(query)
    }.sortedByDescending { it.date }
  }
}
