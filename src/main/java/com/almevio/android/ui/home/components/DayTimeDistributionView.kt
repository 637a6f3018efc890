/*
 * Draws a card that shows how one day's time records fill 48 half-hour slots, with a utilization
 * percentage and a colour legend. The composables only lay things out; the slot and colour work is
 * done by calculateTimeBlocks, calculateUtilization and getUniqueTagColors. Each of these parses
 * the start and end times of every record on its own, and all three share one slot rule. Colours
 * come from resolveTagColor, which tries the user's hex map before falling back to a fixed
 * palette. The grid indexes the block list directly, so calculateTimeBlocks must keep returning
 * exactly 48 entries.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.theme.primary
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * The same records and tag colour map reach all three parts: the header percentage, the grid and
 * the legend. Each part recomputes from them on every recomposition.
 */
@Composable
fun DayTimeDistributionView(
    records: List<TimeRecord>,
    tagColors: Map<String, String> = emptyMap(),
    modifier: Modifier = Modifier,
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
        ) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Filled.BarChart,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = primary,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "今日时间分布",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // The percentage is the share of distinct occupied slots, truncated to an integer,
                // so overlapping records are not counted twice.
                Text(
                    text = "${calculateUtilization(records)}%",
                    color = primary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Grid
            TimeBlocksGrid(records, tagColors)

            Spacer(modifier = Modifier.height(12.dp))

            // Legend
            Legend(records, tagColors)
        }
    }
}

/**
 * Lays the 48 slots out as 3 rows of 16, so each row covers 8 hours. Weight plus aspectRatio keeps
 * the cells square at any card width.
 */
@Composable
fun TimeBlocksGrid(
    records: List<TimeRecord>,
    tagColors: Map<String, String> = emptyMap(),
) {
    val blocks = calculateTimeBlocks(records, tagColors)

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        for (row in 0 until 3) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (col in 0 until 16) {
                    val index = row * 16 + col
                    // Slot index row * 16 + col runs from 0 to 47. For example, row 1, col 2 is
                    // slot 18, which is 09:00–09:30.
                    val block = blocks[index]
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .background(block.color, RoundedCornerShape(2.dp))
                            .border(0.5.dp, Color.LightGray.copy(alpha = 0.3f), RoundedCornerShape(2.dp)),
                    )
                }
            }
        }
    }

    Spacer(modifier = Modifier.height(4.dp))

    // Hour labels
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // SpaceBetween spreads the four labels across the width, marking where each 8-hour row
        // starts and ends.
        for (label in listOf("00:00", "08:00", "16:00", "24:00")) {
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
            )
        }
    }
}

/**
 * Shows a swatch for at most the first three primary tags, in the order they were first seen, and
 * a "+n" count for the rest.
 */
@Composable
fun Legend(
    records: List<TimeRecord>,
    tagColors: Map<String, String> = emptyMap(),
) {
    val uniqueTagColors = getUniqueTagColors(records, tagColors)

    // With no tagged records the whole legend row is left out, including its label.
    if (uniqueTagColors.isNotEmpty()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = "图例:",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
            )

            val displayed = uniqueTagColors.take(3)
            for ((tag, color) in displayed) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .size(12.dp)
                            .background(color, CircleShape),
                    )
                    Text(
                        text = tag,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                    )
                }
            }

            // For example, five unique tags show three swatches followed by "+2".
            if (uniqueTagColors.size > 3) {
                Text(
                    text = "+${uniqueTagColors.size - 3}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                )
            }
        }
    }
}

// MARK: - Data Calculation

private val defaultTagPalette = listOf(
    Color(0xFF3B82F6), Color(0xFFEF4444), Color(0xFF10B981), Color(0xFFF59E0B),
    Color(0xFF8B5CF6), Color(0xFFEC4899), Color(0xFF06B6D4), Color(0xFF84CC16),
    Color(0xFFF97316), Color(0xFF6366F1), Color(0xFF14B8A6), Color(0xFFF43F5E),
    Color(0xFF22C55E), Color(0xFFA855F7), Color(0xFF0EA5E9),
)

/**
 * Fill colour for slots that no record covers.
 */
private const val COLOR_EMPTY = 0xFFF0F0F0

/**
 * Maps records onto 48 half-hour slots. When records overlap, the later record in the list
 * overwrites the slot's colour and tag. Records with unparseable times are ignored.
 */
fun calculateTimeBlocks(
    records: List<TimeRecord>,
    userTagColors: Map<String, String> = emptyMap(),
): List<TimeBlock> {
    val blocks = MutableList(48) { i -> TimeBlock(blockIndex = i, color = Color(COLOR_EMPTY)) }

    for (record in records) {
        val startH = extractHour(record.startTime)
        val startM = extractMinute(record.startTime)
        val endH = extractHour(record.endTime)
        val endM = extractMinute(record.endTime)

        // Only the hours are checked. Both values come from the same parse, so a failed parse sets
        // hour and minute to -1 together.
        if (startH == -1 || endH == -1) continue

        val startTotalMin = startH * 60 + startM
        var endTotalMin = endH * 60 + endM

        // An end earlier than the start, or an end at exactly midnight after a non-zero start, is
        // treated as running to the end of the day. For example, 23:00–01:00 becomes 1380–1440.
        if (endTotalMin < startTotalMin || (endH == 0 && endM == 0 && startTotalMin > 0)) {
            endTotalMin = 1440
        }

        val startSlot = startTotalMin / 30
        // Taking 10 minutes off the end keeps an end on a slot boundary from spilling into the
        // next slot. For 09:00–10:00, that gives 540/30 = 18 and (600−10)/30 = 19, so slots
        // 18..19.
        val endTotalMinAdjusted = endTotalMin - 10
        // floorDiv matters for 00:00–00:00: the adjusted end is −10, so the end slot is −1 rather
        // than 0, and the record is skipped. The min keeps an end of 1440 in slot 47.
        val endSlot = kotlin.math.min(47, Math.floorDiv(endTotalMinAdjusted, 30))

        // Short records that don't reach 10 minutes into their next slot are dropped. For example,
        // 09:00–09:05 gives start slot 18 and end slot floor(535/30) = 17.
        if (startSlot > endSlot) continue

        // Only the first tag counts, and an untagged record falls back to "其他". The primary tag is
        // the text before the first "/".
        val fullTag = record.tags.firstOrNull() ?: "其他"
        val primaryTag = fullTag.split("/").firstOrNull() ?: "其他"
        val tagColor = resolveTagColor(fullTag, primaryTag, userTagColors)

        for (i in startSlot..endSlot) {
            if (i in 0..47) {
                blocks[i] = TimeBlock(blockIndex = i, color = tagColor, tag = primaryTag)
            }
        }
    }

    return blocks
}

/** Extract hour from ISO datetime string */
fun extractHour(isoTime: String?): Int {
    if (isoTime == null) return -1
    // The hour is read in the device's default time zone, because parseLocalCalendar returns a
    // default-zone Calendar. The date part is discarded.
    val calendar = parseLocalCalendar(isoTime)
    return calendar?.get(Calendar.HOUR_OF_DAY) ?: -1
}

/** Extract minute from ISO datetime string */
fun extractMinute(isoTime: String?): Int {
    if (isoTime == null) return -1
    val calendar = parseLocalCalendar(isoTime)
    return calendar?.get(Calendar.MINUTE) ?: -1
}

/**
 * Formats run from most to least specific, and the first that parses wins. A new SimpleDateFormat
 * is built on each attempt, so no formatter instance is shared between calls.
 */
private fun parseLocalCalendar(isoTime: String): Calendar? {
    val formats = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ss",
    )
    for (fmt in formats) {
        try {
            val sdf = SimpleDateFormat(fmt, Locale.US)
            // The quoted 'Z' is a plain literal rather than an offset, so UTC has to be set by
            // hand. The offsetless last pattern is read in the default zone.
            if (fmt.endsWith("'Z'")) {
                sdf.timeZone = TimeZone.getTimeZone("UTC")
            }
            val date = sdf.parse(isoTime)
            if (date != null) {
                // Converts the parsed instant to local wall-clock fields, so "…T01:00:00Z" yields
                // a different hour depending on the device zone.
                val cal = Calendar.getInstance()
                cal.time = date
                return cal
            }
        } catch (_: Exception) {
            // A parse failure only moves on to the next pattern. Null is returned after all five
            // patterns fail.
            continue
        }
    }
    return null
}

/**
 * Uses the same slot rule as calculateTimeBlocks but gathers distinct slot indices in a set. For
 * example, 18 occupied slots give 18/48*100 = 37.5, which is truncated to 37.
 */
fun calculateUtilization(records: List<TimeRecord>): Int {
    val occupiedBlocks = mutableSetOf<Int>()

    for (record in records) {
        val startH = extractHour(record.startTime)
        val startM = extractMinute(record.startTime)
        val endH = extractHour(record.endTime)
        val endM = extractMinute(record.endTime)

        if (startH == -1 || endH == -1) continue

        val startTotalMin = startH * 60 + startM
        var endTotalMin = endH * 60 + endM

        if (endTotalMin < startTotalMin || (endH == 0 && endM == 0 && startTotalMin > 0)) {
            endTotalMin = 1440
        }

        val startSlot = startTotalMin / 30
        val endTotalMinAdjusted = endTotalMin - 10
        val endSlot = kotlin.math.min(47, Math.floorDiv(endTotalMinAdjusted, 30))

        if (startSlot > endSlot) continue

        for (i in startSlot..endSlot) {
            if (i in 0..47) {
                occupiedBlocks.add(i)
            }
        }
    }

    return (occupiedBlocks.size.toFloat() / 48 * 100).toInt()
}

/** Resolve tag color: tries full path → primary segment → deterministic fallback */
fun resolveTagColor(
    fullTag: String,
    primaryTag: String,
    userTagColors: Map<String, String>,
): Color {
    // 1. Full path custom color
    userTagColors[fullTag]?.let { hex ->
        parseHexColor(hex)?.let { return it }
    }
    // 2. Primary name custom color
    if (primaryTag != fullTag) {
        // The primary name is looked up only when it differs from the full tag. A hex value that
        // fails to parse falls through to the next step instead of stopping here.
        userTagColors[primaryTag]?.let { hex ->
            parseHexColor(hex)?.let { return it }
        }
    }
    // 3. Deterministic from primary name
    val hash = abs(primaryTag.hashCode())
    // The same primary name always maps to the same palette entry, because the index is its hash
    // modulo the palette size of 15.
    return defaultTagPalette[hash % defaultTagPalette.size]
}

/**
 * Accepts RRGGBB, which gets opaque alpha added, or AARRGGBB, with or without leading '#'. Any
 * other length, or a non-hex character, gives null.
 */
private fun parseHexColor(hex: String): Color? {
    return try {
        // trimStart removes every leading '#', not just one.
        val cleanHex = hex.trimStart('#')
        val colorLong = when (cleanHex.length) {
            6 -> "FF$cleanHex".toLong(16)
            8 -> cleanHex.toLong(16)
            else -> return null
        }
        // The Long is narrowed to Int so that Color reads it as a packed ARGB value.
        Color(colorLong.toInt())
    } catch (_: Exception) {
        null
    }
}

/** Public: get color for a specific tag */
fun getTagColor(tag: String): Color {
    // With no user map and the tag passed as both full and primary, the result comes only from the
    // palette hash of the whole string.
    return resolveTagColor(tag, tag, emptyMap())
}

/**
 * Unlike the grid, untagged records add nothing here rather than "其他", and a first tag whose
 * primary part is empty is skipped.
 */
fun getUniqueTagColors(
    records: List<TimeRecord>,
    userTagColors: Map<String, String> = emptyMap(),
): List<Pair<String, Color>> {
    val uniqueTags = mutableSetOf<String>()
    for (record in records) {
        val fullTag = record.tags.firstOrNull() ?: continue
        val primaryTag = fullTag.split("/").firstOrNull() ?: continue
        if (primaryTag.isNotEmpty()) {
            uniqueTags.add(primaryTag)
        }
    }
    // Colours are resolved by primary name only, so a user colour stored under a full path such as
    // "a/b" tints grid cells but not the legend swatch. The insertion-ordered set keeps first-seen
    // order.
    return uniqueTags.map { tag ->
        tag to resolveTagColor(tag, tag, userTagColors)
    }
}
