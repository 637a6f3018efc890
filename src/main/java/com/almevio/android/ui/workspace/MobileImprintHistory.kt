/*
 * The imprint history: one card per written day (built from the day summaries, the loaded day's
 * review taking the place of its summary), the moments of one entry, the history tile and the
 * free-plan lock of older days.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.DailyReview

data class MobileImprintHistoryCard(
    val date: String,
    val imprint: MobileImprintSummary?,
    val photo: String?,
)

object MobileImprintHistoryRules {
    data class Moment(val time: String, val body: String)

    /** Written days, newest first; the loaded review replaces the summary of its day. */
    fun cards(reviews: List<DailyReview>, summaries: List<MobileImprintSummary>, day: String): List<MobileImprintHistoryCard> {
        val fresh = reviews.filter { it.date.take(10) == day }.map {
            MobileImprintSummary(day, MobileImprintRules.plain(it.content).take(120), MobileImprintRules.images(it.content).firstOrNull(), it.wordCount)
        }
        return (fresh + summaries.filterNot { it.date.take(10) == day && fresh.isNotEmpty() })
            .filter(MobileImprintExtras::hasContent)
            .distinctBy { it.date.take(10) }
            .sortedByDescending { it.date }
            .map { MobileImprintHistoryCard(it.date.take(10), it, it.firstImage) }
    }

    fun moments(content: String, desc: Boolean): List<Moment> =
        MobileImprintRules.moments(content).map { Moment(it.time, it.text) }.let { if (desc) it.reversed() else it }

    /** Paragraph groups that each start with a time label, or null when the entry has none. */
    fun richMoments(content: String, desc: Boolean): List<Moment>? {
        val timePattern = Regex("<span[^>]*>\\s*(\\d{1,2}:\\d{2})\\s*</span>", RegexOption.IGNORE_CASE)
        if (!timePattern.containsMatchIn(content)) return null
        val result = mutableListOf<Moment>()
        for (block in content.split(Regex("(?i)(?<=</p>)"))) {
            val time = timePattern.find(block)?.groupValues?.get(1)
            if (time != null || result.isEmpty()) result.add(Moment(time.orEmpty(), block.replace(timePattern, "")))
            else result[result.lastIndex] = result.last().copy(body = result.last().body + block)
        }
        return if (desc) result.reversed() else result
    }
}

/** Older days than the cutoff are locked while the membership is read and not active. */
internal fun isDayHistoryLocked(cutoff: String?, member: MutableState<MemberRange?>, day: String): Boolean =
    cutoff != null && member.value?.active == false && day < cutoff

@Composable
internal fun MobileImprintHistoryTile(
    card: MobileImprintHistoryCard,
    theme: String?,
    level: Int,
    origin: String,
    enabled: Boolean,
    compact: Boolean,
    onClick: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    Surface(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = colors.surfaceVariant.copy(alpha = 0.5f)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(card.date + if (level > 0) " · " + "★".repeat(level) else "", color = colors.onSurfaceVariant, fontSize = 11.sp)
            if (!theme.isNullOrBlank()) Text(theme, color = colors.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            val text = card.imprint?.excerpt?.ifBlank { "图片印记" } ?: card.photo.orEmpty()
            Text(text, color = colors.onSurface, fontSize = 13.sp, maxLines = if (compact) 3 else 6, overflow = TextOverflow.Ellipsis)
        }
    }
}
