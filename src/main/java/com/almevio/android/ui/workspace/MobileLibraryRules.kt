/*
 * Null-tolerant Gson readers that return a fallback instead of throwing on missing or wrong-typed
 * elements, so a["b"].libObject()["c"] chains without checks, and MobileLibraryRules, the
 * library's shared rules (quick labels and colours, reply envelopes, …).
 */
package com.almevio.android.ui.workspace

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.Locale

fun JsonElement?.libObject(): JsonObject = this as? JsonObject ?: JsonObject()

fun JsonElement?.libString(): String? = (this as? JsonPrimitive)?.takeIf { it.isString }?.asString

/**
 * Numeric strings count too: asDouble parses "3" to 3.0, and unparsable text gives null.
 */
fun JsonElement?.libNumber(): Double? = (this as? JsonPrimitive)?.let { runCatching { it.asDouble }.getOrNull() }

fun JsonElement?.libBool(): Boolean? = (this as? JsonPrimitive)?.takeIf { it.isBoolean }?.asBoolean

fun JsonElement?.libStrings(): List<String> =
    (this as? JsonArray)?.mapNotNull { it.libString() }.orEmpty()

// The same readers in call form, as most callers write them: libBool(response["success"]).
@JvmName("libObjectOf") fun libObject(element: JsonElement?): JsonObject = element.libObject()
@JvmName("libStringOf") fun libString(element: JsonElement?): String? = element.libString()
@JvmName("libNumberOf") fun libNumber(element: JsonElement?): Double? = element.libNumber()
@JvmName("libBoolOf") fun libBool(element: JsonElement?): Boolean? = element.libBool()
@JvmName("libStringsOf") fun libStrings(element: JsonElement?): List<String> = element.libStrings()

object MobileLibraryRules {
    private data class SiblingColorStep(val dh: Double, val ds: Double, val dl: Double)

    private val siblingSteps = listOf(
        SiblingColorStep(0.0, 0.0, 0.0),
        SiblingColorStep(32.0, -10.0, 11.0),
        SiblingColorStep(-32.0, 8.0, -10.0),
        SiblingColorStep(18.0, 6.0, 5.0),
        SiblingColorStep(-18.0, -12.0, 13.0),
        SiblingColorStep(28.0, 10.0, -12.0),
        SiblingColorStep(-28.0, -6.0, 8.0),
        SiblingColorStep(10.0, 4.0, -7.0),
        SiblingColorStep(-10.0, -14.0, 14.0),
        SiblingColorStep(35.0, 8.0, -4.0)
    )
    val icons = listOf("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "")
    val swatches = listOf("", "", "", "", "", "", "", "", "", "")
    private val hexColorRegex = Regex("")

    fun quickLabel(name: String): String {
        val chars = name.codePoints().toArray()
        return String(chars, 0, minOf(4, chars.size)) + if (chars.size > 4) "" else ""
    }

    fun quickColor(id: Int?, name: String, tags: List<String>, colors: Map<String, String>): String {
        return tags.firstOrNull { it.isNotBlank() }?.trim()?.let { color(it.substringBefore('/'), colors) }
            ?: color("quick:${id?.takeIf { it != 0 } ?: name}", emptyMap())
    }

    fun data(response: JsonObject): JsonObject {
        val success = libBool(response["success"]) ?: error("响应格式无法识别，请刷新核对")
        if (!success) throw MobileLibraryRejected(libString(response["message"]).orEmpty())
        return libObject(response["data"])
    }

    fun tag(raw: String): String {
        val groups = raw.trim().replace(Regex("^#+"), "").split(*charArrayOf()).map { it.trim() }
        require(groups.size in 1..3 && groups.all { it.length in 1..60 && !it.contains('#') && !it.contains('\n') }) {
            "标签支持最多三级，每级 1–60 字；用 / 分隔。"
        }
        return groups.joinToString("/")
    }

    // A tag path as a row shows it: its last level.
    fun displayTag(tag: String): String = tag.substringAfterLast('/')

    fun color(top: String, colors: Map<String, String>): String {
        colors[top]?.takeIf { it.matches(Regex("")) }?.let { return it }
        // Hash over UTF-16 units, stepping by whole code points.
        var hash = 5381L
        var index = 0
        while (index < top.length) {
            hash = ((hash * 33) + top[index].code) and 0xFFFFFFFFL
            index += Character.charCount(top.codePointAt(index))
        }
        return swatches[(hash % 8).toInt()]
    }

    private fun clampDouble(value: Double, min: Double, max: Double): Double =
        minOf(max, maxOf(min, value))

    private fun hexToHsl(hex: String): Triple<Double, Double, Double>? {
        val normalized = hex.trim()
        if (!normalized.matches(hexColorRegex)) return null
        val raw = normalized.drop(1).let { body ->
            if (body.length == 3) body.map { "$it$it" }.joinToString("") else body
        }
        val value = raw.toLongOrNull(16) ?: return null
        val r = ((value shr 16) and 0xff) / 255.0
        val g = ((value shr 8) and 0xff) / 255.0
        val b = (value and 0xff) / 255.0
        val max = maxOf(r, g, b)
        val min = minOf(r, g, b)
        val delta = max - min
        val l = (max + min) / 2.0
        if (delta == 0.0) return Triple(0.0, 0.0, l * 100.0)

        val s = delta / (1.0 - kotlin.math.abs(2.0 * l - 1.0))
        val h = (when (max) {
            r -> ((g - b) / delta) % 6.0
            g -> ((b - r) / delta) + 2.0
            else -> ((r - g) / delta) + 4.0
        }) * 60.0
        return Triple(if (h < 0.0) h + 360.0 else h, s * 100.0, l * 100.0)
    }

    private fun hslToHex(h: Double, s: Double, l: Double): String {
        val hue = ((h % 360.0) + 360.0) % 360.0
        val sat = clampDouble(s, 0.0, 100.0) / 100.0
        val lig = clampDouble(l, 0.0, 100.0) / 100.0
        val c = (1.0 - kotlin.math.abs(2.0 * lig - 1.0)) * sat
        val x = c * (1.0 - kotlin.math.abs(((hue / 60.0) % 2.0) - 1.0))
        val m = lig - c / 2.0
        val (r1, g1, b1) = when {
            hue < 60.0 -> Triple(c, x, 0.0)
            hue < 120.0 -> Triple(x, c, 0.0)
            hue < 180.0 -> Triple(0.0, c, x)
            hue < 240.0 -> Triple(0.0, x, c)
            hue < 300.0 -> Triple(x, 0.0, c)
            else -> Triple(c, 0.0, x)
        }
        val r = kotlin.math.round((r1 + m).coerceIn(0.0, 1.0) * 255).toInt()
        val g = kotlin.math.round((g1 + m).coerceIn(0.0, 1.0) * 255).toInt()
        val b = kotlin.math.round((b1 + m).coerceIn(0.0, 1.0) * 255).toInt()
        return "".format(Locale.US, r, g, b)
    }

    fun deriveSubTagColor(base: String, index: Int, total: Int): String {
        val parsed = hexToHsl(base) ?: return base.ifBlank { "" }
        val safeIndex = maxOf(0, index)
        if (safeIndex == 0 && maxOf(1, total) <= 1) {
            val lightness = clampDouble(parsed.third, 38.0, 68.0)
            return hslToHex(parsed.first, parsed.second, lightness)
        }

        // Past the fixed table, steps are generated from the index.
        val step = siblingSteps.getOrElse(safeIndex) {
            val block = safeIndex / siblingSteps.size
            val dh = (if (safeIndex % 2 == 0) -1.0 else 1.0) * (12.0 + ((safeIndex * 11) % 24))
            val satStep = listOf(8.0, -10.0, 0.0)[safeIndex % 3]
            val lightStep = listOf(-8.0, 10.0, 2.0)[safeIndex % 3]
            val blockShift = if (block % 2 == 0) 2.0 else -2.0
            SiblingColorStep(dh, satStep, lightStep + blockShift)
        }
        val grayscale = parsed.second < 10.0
        val baseLightness = clampDouble(parsed.third, 42.0, 60.0)
        val dh = (parsed.first + step.dh).mod(360.0)
        val ds = if (grayscale) {
            clampDouble(parsed.second + kotlin.math.round(step.ds * 0.25), 0.0, 14.0)
        } else {
            clampDouble(clampDouble(parsed.second, 40.0, 82.0) + step.ds, 32.0, 88.0)
        }
        val dl = clampDouble(baseLightness + step.dl, 38.0, 68.0)
        return hslToHex(dh, ds, dl)
    }

    fun resolveSubTagColor(fullPath: String, colors: Map<String, String>, index: Int = 0, total: Int = 1): String {
        val normalized = fullPath.trim()
        if (normalized.isEmpty()) return ""

        colors[normalized]?.trim()
            ?.takeIf { it.matches(hexColorRegex) }
            ?.let { return it }

        val parts = normalized.split(*charArrayOf()).map { it.trim() }.filter { it.isNotEmpty() }
        if (parts.size <= 1) return color(parts.firstOrNull() ?: normalized, colors)

        val parentPath = parts.dropLast(1).joinToString("/")
        val customParent = colors[parentPath]?.trim()?.takeIf { it.matches(hexColorRegex) }
        val parentColor = customParent ?: color(parts[0], colors)
        return deriveSubTagColor(parentColor, index, total)
    }

    fun canonicalTags(values: List<String>): List<String> {
        val canonical = values.map { value ->
            value.split(*charArrayOf())
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .joinToString("/")
        }
        return MobileTaskTagRules.normalize(canonical)
    }

    fun groups(account: MobileLibraryAccount, stats: Map<String, Double>, query: String = ""): List<MobileTagGroup> {
        val tags = canonicalTags(account.tags).toSet()
        val archived = canonicalTags(account.archived).toSet()
        val paths = linkedSetOf<String>()
        tags.forEach { tag ->
            tag.split(*charArrayOf()).forEachIndexed { index, _ ->
                val path = tag.split(*charArrayOf()).take(index + 1).joinToString("/")
                if (!archived.contains(path)) paths.add(path)
            }
        }
        val tops = paths.map { it.substringBefore('/') }.distinct()
        fun minutes(path: String) = if (tags.contains(path)) maxOf(0.0, stats[path] ?: 0.0) else 0.0
        val total = paths.sumOf(::minutes).coerceAtLeast(1.0)
        return tops.mapNotNull { top ->
            val children = paths.filter { it == top || it.startsWith("$top/") }
            if (query.isNotBlank() && children.none { it.contains(query.trim(), ignoreCase = true) }) return@mapNotNull null
            MobileTagGroup(top, color(top, account.colors), children.sumOf(::minutes), children.filterNot { it == top }.sortedByDescending(::minutes), kotlin.math.round((children.sumOf(::minutes) / total) * 100).toInt())
        }.sortedByDescending { it.minutes }
    }

    fun quickBody(draft: MobileQuickDraft, current: MobileQuickItem?, order: Int): JsonObject {
        val name = draft.name.trim()
        require(name.length in 1..50) { "名字需要 1–50 字" }
        val timed = draft.start.isNotEmpty() || draft.end.isNotEmpty()
        require(!timed || draft.start.matches(Regex("")) && (draft.end.matches(Regex("")) || draft.end == "24:00")) { "" }
        require(draft.tags.size <= 5) { "最多选择 5 个标签" }
        return JsonObject().apply {
            addProperty("icon", draft.icon)
            addProperty("name", name)
            add("tags", Gson().toJsonTree(draft.tags.distinct()))
            addProperty("useTimeRange", timed)
            addProperty("rating", current?.rating ?: 0)
            if (timed) {
                addProperty("startTime", draft.start)
                addProperty("endTime", draft.end)
            }
            if (current == null) addProperty("sortOrder", order)
        }
    }

}
