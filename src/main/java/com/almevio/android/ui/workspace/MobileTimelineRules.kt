/*
 * Both functions take plain millisecond intervals: gaps walks them in start order, and placements
 * groups overlapping ones into clusters and gives each a lane.
 */
package com.almevio.android.ui.workspace

/**
 * Gap detection and overlap lanes for the timeline.
 */
object MobileTimelineRules {
    const val MIN_GAP_MINUTES = 5
    /**
     * Rows shorter than 28 minutes still reserve 28 minutes of lane space, so short neighbours are
     * pushed into separate lanes.
     */
    private const val MIN_DISPLAY_MS = 28 * 60_000L
    const val MIN_GAP_MILLIS = MIN_GAP_MINUTES * 60_000L

    data class Interval(val key: String, val start: Long, val end: Long)

    data class Gap(val start: Long, val end: Long)

    fun gaps(rows: List<Interval>, now: Long? = null): List<Gap> {
        val out = mutableListOf<Gap>()
        var previous: Long? = null
        /**
         * Rows that end before they start are dropped before sorting.
         */
        rows.filter { it.end >= it.start }.sortedBy { it.start }.forEach { row ->
            val before = previous
            if (before != null && row.start - before >= MIN_GAP_MILLIS) out += Gap(before, row.start)
            // previous keeps the furthest end so far: rows 9:00–11:00 and 9:30–10:00 leave it at
            // 11:00, so no gap opens at 10:00.
            previous = maxOf(before ?: row.end, row.end)
        }
        val last = previous
        /**
         * A trailing gap is added only when now is given and lies at least five minutes past the
         * last end.
         */
        if (last != null && now != null && now - last >= MIN_GAP_MILLIS) out += Gap(last, now)
        return out
    }

    data class Placement(val key: String, val lane: Int, val lanes: Int)

    fun placements(rows: List<Interval>): List<Placement> {
        val pending = mutableListOf<Pair<String, Int>>()
        val active = mutableListOf<Long>()
        val out = mutableListOf<Placement>()

        /**
         * Each row in the cluster gets the number of lanes the cluster opened, then both lists
         * reset for the next cluster.
         */
        fun flush() {
            out += pending.map { Placement(it.first, it.second, active.size) }
            pending.clear(); active.clear()
        }

        rows.sortedWith(compareBy<Interval> { it.start }.thenBy { it.key }).forEach { row ->
            if (active.none { it > row.start }) flush()
            // The lowest free lane is reused; a lane that ends exactly at the start counts as
            // free.
            val slot = active.indexOfFirst { it <= row.start }
            val lane = if (slot < 0) active.size else slot
            val visualEnd = maxOf(row.end, row.start + MIN_DISPLAY_MS)
            if (lane == active.size) active += visualEnd else active[lane] = visualEnd
            pending += row.key to lane
        }
        flush()
        return out
    }
}
