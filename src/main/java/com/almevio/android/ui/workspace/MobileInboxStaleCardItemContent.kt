package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.data.model.Todo

/**
 * Everything the card needs arrives as constructor values, so every recomposition of invoke reads
 * the same entry, palette and callbacks. Nothing here changes them.
 */
internal class MobileInboxStaleCardItemContent(
    private val entry: MobileTodoGentleReminderRules.StaleInboxItem,
    private val colors: ColorScheme,
    private val warmAccent: Color,
    private val busy: Boolean,
    private val onMoveToday: (Todo) -> Unit,
    private val onSnooze: (Todo) -> Unit,
    private val snoozeDays: Int,
    private val onDrop: (Todo) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 11.dp, vertical = 9.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the title all the width left over after the age label. A long
                // title wraps to two lines and then ends in an ellipsis instead of pushing the
                // label off the row.
                Text(
                    text = entry.todo.title,
                    modifier = Modifier.weight(1f),
                    color = colors.onSurface,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Shows staleAgeDays exactly as the entry gives it, in the warm accent colour. It
                // has no weight, so it keeps its natural width.
                Text(
                    text = "已静置 ${entry.staleAgeDays} 天",
                    color = warmAccent,
                    fontSize = 10.5.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            // All three buttons use weight(1f), so they split the row width equally. Each label
            // stays on one unwrapped line and gets an ellipsis if its button is too narrow.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // enabled = !busy appears on every button, so while busy is true no tap reaches
                // any callback.
                Surface(
                    onClick = { onMoveToday(entry.todo) },
                    enabled = !busy,
                    shape = RoundedCornerShape(9.dp),
                    color = colors.primary.copy(alpha = 0.11f),
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = "放进今天",
                        modifier = Modifier.padding(horizontal = 9.dp, vertical = 7.dp),
                        color = colors.primary,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                    )
                }
                Surface(
                    onClick = { onSnooze(entry.todo) },
                    enabled = !busy,
                    shape = RoundedCornerShape(9.dp),
                    color = colors.onSurface.copy(alpha = 0.06f),
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = "推迟 $snoozeDays 天",
                        modifier = Modifier.padding(horizontal = 9.dp, vertical = 7.dp),
                        color = colors.onSurface.copy(alpha = 0.78f),
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                    )
                }
                Surface(
                    onClick = { onDrop(entry.todo) },
                    enabled = !busy,
                    shape = RoundedCornerShape(9.dp),
                    color = Color(0xFFE5484D).copy(alpha = 0.09f),
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = "删除清空",
                        modifier = Modifier.padding(horizontal = 9.dp, vertical = 7.dp),
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                    )
                }
            }
        }
    }
}
