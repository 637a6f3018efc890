/*
 * Turns a time gap into quick-fill choices and decides whether time left after a save can be
 * relayed into another fill. Minutes are floored, so partial minutes never count.
 */
package com.almevio.android.ui.workspace

object MobileGapSliceRules {
    const val MIN_GAP_MINUTES = 5
    const val LARGE_GAP_MINUTES = 45

    private val presets = listOf(15 to "+15m", 30 to "+30m", 45 to "+45m", 60 to "+1h", 120 to "+2h")

    fun quickOptions(startMs: Long, gapEndMs: Long?): List<MobileGapQuickOption> {
        gapEndMs ?: return emptyList()
        val gapMinutes = kotlin.math.floor(((gapEndMs - startMs) / 60_000.0)).toInt()
        // Gaps under 45 minutes get no options. For example, a 50-minute gap yields +15m, +30m,
        // +45m and fill-all.
        if (gapMinutes < LARGE_GAP_MINUTES) return emptyList()
        val options = presets.mapNotNull { (minutes, label) ->
            if (minutes >= gapMinutes) null else MobileGapQuickOption(
                "preset-$minutes",
                label,
                minutes,
                isFillAll = false,
                targetEnd = startMs + minutes * 60_000L,
            )
        }.toMutableList()
        // Fill-all always comes last and ends exactly at the gap end.
        options += MobileGapQuickOption("fill-all", "填满", gapMinutes, isFillAll = true, targetEnd = gapEndMs)
        return options
    }

    fun remainingMinutes(endMs: Long, gapEndMs: Long?): Int {
        gapEndMs ?: return 0
        return maxOf(0, kotlin.math.floor(((gapEndMs - endMs) / 60_000.0)).toInt())
    }

    /** 保存后距缺口右边界仍剩至少 MIN_GAP_MINUTES 分钟时可接力续补。 */
    fun canRelayNextGap(endMs: Long, gapEndMs: Long?): Boolean =
        remainingMinutes(endMs, gapEndMs) >= MIN_GAP_MINUTES

    /**
     * Returns the span from the saved end to the gap end when at least five whole minutes remain.
     */
    fun nextRelayWindow(savedEndMs: Long, gapEndMs: Long?): Pair<Long, Long>? =
        if (gapEndMs != null && canRelayNextGap(savedEndMs, gapEndMs)) savedEndMs to gapEndMs else null
}
