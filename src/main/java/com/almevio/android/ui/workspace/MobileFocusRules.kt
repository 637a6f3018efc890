/*
 * Focus-session timing math: a countdown toward a target or a count-up from start, a five-minute
 * extension, and clock-style formatting.
 */
package com.almevio.android.ui.workspace

object MobileFocusRules {

    /**
     * An expired target extends from now, not from a past time.
     */
    fun extend(target: Long, now: Long): Long = maxOf(target, now) + 5 * 60_000L

    fun seconds(start: Long, target: Long, now: Long): Int =
        ((if (target > 0L) maxOf(0L, target - now) else maxOf(0L, now - start)) / 1_000L)
            .coerceAtMost(Int.MAX_VALUE.toLong())
            .toInt()

    fun clock(seconds: Int): String =
        if (seconds >= 3_600) "%d:%02d:%02d".format(seconds / 3_600, seconds / 60 % 60, seconds % 60)
        else "%02d:%02d".format(seconds / 60, seconds % 60)
}
