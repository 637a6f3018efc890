/*
 * Turns a list of timed categories into a donut-chart layout in fixed viewBox units. build drops
 * unusable entries, turns minutes into shares and mid-arc angles, keeps at most six slices for
 * labels, stacks each side's labels into a vertical ladder, and emits a leader polyline from the
 * ring to each label. Angles run clockwise from the top, so a point sits at x = CX + sin·d, y = CY
 * − cos·d. The helpers format names and percentages and pick tag colours from user hex strings or
 * a hashed palette. The object keeps no mutable state between calls.
 */
package com.almevio.android.ui.workspace

import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Portable core of the mobile donut chart. All coordinates are viewBox units:
 * 620x520, centre (310,260), r=160, hole=212, greedy vertical label ladder with
 * 76 px minimum gap, top-6 labels with evenly sampled ties, and "<1%" below one
 * percent. Kept free of UI code.
 */
object MobileDonutLayout {
    const val WIDTH = 620f
    const val HEIGHT = 520f
    const val CX = 310f
    const val CY = 260f
    const val RADIUS = 160f
    const val HOLE = 212f
    const val MAX_LABELS = 6

    data class Point(val x: Float, val y: Float)
    data class Category(val name: String, val minutes: Double, val color: Long)
    private class Slice(val c: Category, val index: Int, val share: Double, val angle: Double)

    data class Label(
        val name: String, val title: String, val pct: String, val color: Long,
        val left: Boolean, val x: Float, val y: Float, val dotX: Float, val dotY: Float,
    )

    data class Leader(val points: List<Point>, val color: Long)
    data class Layout(val labels: List<Label>, val leaders: List<Leader>, val truncated: Boolean)

    fun shortName(name: String): String {
        /**
         * Counts code points, not UTF-16 units. Anything over four becomes three plus an ellipsis,
         * so "abcdef" gives "abc…" and "abcd" stays whole. A blank name is replaced by a fixed
         * placeholder.
         */
        val chars = (if (name.isBlank()) "未分类" else name).codePoints().toArray()
        val size = if (chars.size > 4) 3 else 4
        return String(chars, 0, minOf(size, chars.size)) + (if (chars.size > 4) "…" else "")
    }

    /**
     * Below one percent the text is "<1%". For example, 0.005 gives "<1%", 0.01 gives "1%" and
     * 0.994 gives "99%".
     */
    fun shareText(share: Double): String = if (share < 0.01) "<1%" else "${(share * 100).roundToInt()}%"

    fun build(categoriesInput: List<Category>): Layout {
        // Entries with NaN, infinite, zero or negative minutes are dropped before the total is
        // taken, so every share is positive and the shares sum to 1.
        val categories = categoriesInput.filter { !it.minutes.isInfinite() && !it.minutes.isNaN() && it.minutes > 0.0 }
        if (categories.isEmpty()) return Layout(emptyList(), emptyList(), false)
        val total = categories.sumOf { it.minutes }
        var cursor = 0.0
        val slices = categories.mapIndexed { index, category ->
            val share = category.minutes / total
            // The angle is the middle of the slice's arc in cumulative order. A lone category is
            // pinned at π/2, which puts its label on the right.
            val arc = if (categories.size == 1) PI / 2 else (cursor + share / 2) * PI * 2
            cursor += share
            Slice(category, index, share, arc)
        }.sortedWith(compareByDescending<Slice> { it.c.minutes }.thenBy { it.index })
        val top = if (slices.size <= MAX_LABELS) slices else {
            val threshold = slices[MAX_LABELS - 1].c.minutes
            val clear = slices.filter { it.c.minutes > threshold }
            val tied = slices.filter { it.c.minutes == threshold }
            val need = MAX_LABELS - clear.size
            // Ties at the cut-off are sampled evenly across the tied group. With 2 clear slices
            // and 8 tied, need is 4, so tied indices 0, 2, 4 and 6 are taken.
            clear + (0 until need).map { tied[it * tied.size / need] }
        }
        val labels = mutableListOf<Label>()
        val leaders = mutableListOf<Leader>()
        listOf(true, false).forEach { isLeft ->
            val side = top.filter { sin(it.angle) < -1e-9 == isLeft }
            val placed = side.map { Placed(it, (CY - cos(it.angle) * (RADIUS + 18f)).toFloat()) }.sortedWith(compareBy<Placed> { it.y }.thenBy { it.slice.index })
            placed.forEachIndexed { index, value ->
                val previous = if (index > 0) placed[index - 1].y + GAP else MIN_Y
                // The forward pass pushes each label down to at least MIN_Y and at least GAP below
                // its predecessor. Targets 200, 210 and 215 become 200, 276 and 352.
                value.y = maxOf(MIN_Y, maxOf(value.y, previous))
            }
            if (placed.isNotEmpty() && placed.last().y > MAX_Y) {
                placed.last().y = MAX_Y
                // If the last label overflows MAX_Y, it is pinned there and earlier labels are
                // pulled up so each stays GAP above the next.
                for (index in placed.size - 2 downTo 0) placed[index].y = minOf(placed[index].y, placed[index + 1].y - GAP)
            }
            placed.forEachIndexed { index, value ->
                val slice = value.slice
                val direction = if (isLeft) -1f else 1f
                val arrow = radial(slice, RADIUS + 4f)
                val label = radial(slice, RADIUS + 14f)
                // Each successive label on a side gets its elbow 3 units further out, so vertical
                // leader segments do not overlap.
                val elbowX = CX + direction * (RADIUS + 16f + index * 3f)
                val textX = if (isLeft) 110f else WIDTH - 110f
                val path = listOf(arrow, label, Point(elbowX, label.y), Point(elbowX, value.y), Point(textX, value.y))
                // Drop points that coincide with their predecessor in the unfiltered path.
                val points = path
                    .filterIndexed { i, p -> i == 0 || hypot((p.x - path[i - 1].x).toDouble(), (p.y - path[i - 1].y).toDouble()).toFloat() >= 1e-3f }
                leaders += Leader(points, slice.c.color)
                labels += Label(
                    name = slice.c.name,
                    title = shortName(slice.c.name),
                    pct = shareText(slice.share),
                    color = slice.c.color,
                    left = isLeft,
                    x = if (isLeft) 0f else 520f,
                    y = value.y - 34f,
                    dotX = arrow.x - 4f,
                    dotY = arrow.y - 4f,
                )
            }
        }
        // truncated compares against the filtered category count, not the input size.
        return Layout(labels, leaders, categories.size > MAX_LABELS)
    }

    private fun radial(slice: Slice, distance: Float) = Point((CX + sin(slice.angle) * distance).toFloat(), (CY - cos(slice.angle) * distance).toFloat())

    fun tagColor(tag: String?, userColors: Map<String, String>?): Long {
        val exact = tag?.trim().orEmpty()
        // An empty or whitespace tag gets a fixed grey.
        if (exact.isEmpty()) return 0xFFC7C7CC
        val primary = exact.substringBefore('/').trim()
        // A user colour for the full tag wins over one for the part before the first '/'. Values
        // that fail to parse are skipped.
        for (candidate in listOf(exact, primary)) userColors?.get(candidate)?.let(::parseHex)?.let { return it }
        var hash = 5381
        var i = 0
        while (i < primary.length) {
            val cp = primary.codePointAt(i)
            // Steps by code point but hashes the first UTF-16 unit of each: hash * 33 + unit.
            hash = (hash * 33 + primary[i].code)
            i += Character.charCount(cp)
        }
        // Int overflow wraps, and masking makes the value unsigned before the modulo. For "a":
        // 5381·33 + 97 = 177670, and 177670 mod 8 = 6.
        val slot = (hash.toLong() and 0xFFFFFFFFL).rem(FALLBACK.size.toLong()).toInt()
        return FALLBACK[slot]
    }

    private fun parseHex(value: String): Long? {
        val clean = value.trim().removePrefix("#")
        if (clean.length != 6 && clean.length != 8) return null
        val number = clean.toLongOrNull(16) ?: return null
        // Six digits are made opaque by adding an FF alpha byte. Eight digits are used as ARGB
        // unchanged.
        return if (clean.length == 6) (0xFF000000L or number) else number
    }

    /**
     * The input is already a percentage. Locale.US keeps the decimal point a '.', so 0.456 gives
     * "0.5%".
     */
    fun precisePct(width: Double): String = when {
        width >= 1.0 -> "${width.roundToInt()}%"
        width >= 0.1 -> String.format(Locale.US, "%.1f%%", width)
        else -> "<0.1%"
    }

    /**
     * Because y grows downward, positive results turn clockwise on screen. The range is (−180,
     * 180].
     */
    internal fun angleDegrees(a: Point, b: Point): Double = atan2((b.y - a.y).toDouble(), (b.x - a.x).toDouble()) * 180 / PI

    internal fun near(a: Float, b: Float): Boolean = abs(a - b) < 1e-3f

    private const val LABEL_HEIGHT = 68f
    /**
     * 76 units: a 68-unit label plus an 8-unit spacing.
     */
    private const val GAP = LABEL_HEIGHT + 8f
    private const val MIN_Y = 44f
    private const val MAX_Y = HEIGHT - MIN_Y
    /**
     * y starts at the slice's radial height and is rewritten in place by both ladder passes.
     */
    private class Placed(val slice: Slice, var y: Float)
    private val FALLBACK = longArrayOf(0xFF3E7BEA, 0xFF1F8A52, 0xFFE8A33A, 0xFFD0567E, 0xFF7A5AF0, 0xFF16A3A3, 0xFFC2552B, 0xFF5E7012)
}
