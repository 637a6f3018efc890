/*
 * Loads, for a date range, the dates whose daily-review summaries have content and a map of day
 * themes, each keyed to a theme name and level.
 */
package com.almevio.android.ui.workspace

import android.content.Context

/** Fetch the imprint calendar (dates with imprints + day themes) for `start..end`. */
private suspend fun fetchImprintCalendar(
    ctx: Context, start: String, end: String,
): Pair<Set<String>, Map<String, Pair<String, Int>>> {
    val api = MobileSocialRemote(ctx)
    val idx = MobileImprintExtras.parseSummaries(api.call("/daily-reviews/summaries/$start/$end"))
    val impressions = idx.filter { MobileImprintExtras.hasContent(it) }.map { it.date }.toSet()
    // A failed theme request just yields no themes, while the summaries call above is not wrapped.
    val tr = runCatching { api.call("/day-themes/range/$start/$end") }.getOrNull()
    // Themes sit under a "data" object when present; otherwise the response root is used.
    val root = tr?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: tr
    val themes = mutableMapOf<String, Pair<String, Int>>()
    root?.entrySet()?.forEach { (k, v) ->
        if (!v.isJsonObject) return@forEach
        val o = v.asJsonObject
        val name = (o.get("theme")?.takeIf { it.isJsonPrimitive }?.asString ?: "").trim()
        // Non-numeric levels become 0, and fractions truncate, so 2.7 gives 2.
        val level = o.get("level")?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asDouble.toInt() }.getOrNull() } ?: 0
        // Entries with a blank name and level 0 are dropped, and keys are cut to 10 characters.
        if (name.isNotEmpty() || level > 0) themes[k.take(10)] = name to level
    }
    return impressions to themes.toMap()
}
