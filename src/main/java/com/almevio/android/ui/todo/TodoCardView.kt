package com.almevio.android.ui.todo

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * TodoCard（待办事项卡片）
 * 支持主题皮肤、优先级颜色等
 */

@Composable
fun TodoCardGrid(
    todos: List<Todo>,
    theme: String = "default",
    onTodoClick: (Todo) -> Unit,
    onStatusToggle: (Todo) -> Unit,
    onFocusClick: ((Todo) -> Unit)? = null,
    onPostpone: ((Todo, String) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The bottom content padding (80dp) is much larger than the top (10dp), so the grid can scroll
    // the last row up clear of the screen's bottom edge.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 80.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        items(
            todos,
            key = { it.id ?: it.hashCode() }
        ) { todo ->
            TodoCard(
                todo = todo,
                theme = theme,
                onClick = { onTodoClick(todo) },
                onStatusToggle = { onStatusToggle(todo) },
                onFocusClick = onFocusClick?.let { { it(todo) } },
                onPostpone = onPostpone?.let { { newDate: String -> it(todo, newDate) } }
            )
        }
    }
}

/**
 * Renders one card. The two optional callbacks decide whether the focus and postpone overlays can
 * appear at all.
 */
@Composable
internal fun TodoCard(
    todo: Todo,
    theme: String,
    onClick: () -> Unit,
    onStatusToggle: () -> Unit,
    onFocusClick: (() -> Unit)? = null,
    onPostpone: ((String) -> Unit)? = null
) {
    // All four colors are recomputed on every recomposition from the theme and noteColor; no
    // palette is cached.
    val backgroundColor = getThemeBackgroundColor(theme, todo.noteColor)
    val borderColor = getThemeBorderColor(theme, todo.noteColor)
    val textColor = getThemeTextColor(theme)
    val secondaryTextColor = getThemeSecondaryColor(theme)

    val hasFocus = onFocusClick != null && !todo.taskDate.isNullOrEmpty() &&
        (todo.safeStatus == TodoStatus.PENDING || todo.safeStatus == TodoStatus.IN_PROGRESS)
    // The postpone menu uses the same three conditions as the focus button, but is gated by its
    // own callback.
    val hasPostpone = onPostpone != null && !todo.taskDate.isNullOrEmpty() &&
        (todo.safeStatus == TodoStatus.PENDING || todo.safeStatus == TodoStatus.IN_PROGRESS)
    // Open/closed state of this card's postpone menu, remembered per grid item and reset to closed
    // whenever a menu item is chosen or the menu is dismissed.
    var showPostponeMenu by remember { mutableStateOf(false) }

    // The outer Box exists so the focus and postpone overlays can be aligned to the card's corners
    // on top of the Card. The fixed 140dp height keeps grid rows even, so text is capped by
    // maxLines instead of growing the card.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(140.dp)
    ) {
        // Only the neon-night theme adds a shadow, tinted with the note's glow color. Only
        // modern-chic gets a 2dp border; every other theme uses 0.5dp.
        Card(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() }
                .then(if (theme == "neon-night") Modifier.shadow(6.dp, RoundedCornerShape(12.dp), ambientColor = getNeonGlowColor(todo.noteColor), spotColor = getNeonGlowColor(todo.noteColor)) else Modifier),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = backgroundColor
            ),
            border = BorderStroke(
                if (theme == "modern-chic") 2.dp else 0.5.dp,
                borderColor
            )
        ) {
        // The 12dp padding applies inside the Card, so the overlays, which sit in the outer Box,
        // are not inset by it.
        Column(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Header: Priority + Title + Child count
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The flag appears for any priority of 3 or lower, including 0 or negative values,
                // which getPriorityColor tints gray. Priority 4 or higher, or null, shows no flag.
                todo.priority?.let { priority ->
                    if (priority <= 3) {
                        Icon(
                            imageVector = Icons.Default.Flag,
                            contentDescription = null,
                            modifier = Modifier.size(10.dp),
                            tint = getPriorityColor(priority)
                        )
                    }
                }
                
                Text(
                    text = todo.title,
                    color = if (todo.safeStatus == TodoStatus.COMPLETED) textColor.copy(alpha = 0.5f) else textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    textDecoration = if (todo.safeStatus == TodoStatus.COMPLETED) TextDecoration.LineThrough else null,
                    modifier = Modifier.weight(1f)
                )
                
                todo.children?.let { children ->
                    if (children.isNotEmpty()) {
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = Color(0xFF3F51B5).copy(alpha = 0.8f)
                        ) {
                            Text(
                                text = "${children.size}",
                                color = Color.White,
                                fontSize = 10.sp,
                                modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp)
                            )
                        }
                    }
                }
            }
            
            // Description
            if (!todo.description.isNullOrEmpty()) {
                // Description text is limited to three lines so it fits the fixed card height. The
                // spacer below it pushes the tag and footer to the bottom.
                Text(
                    text = todo.description,
                    color = secondaryTextColor,
                    fontSize = 12.sp,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
            }
            
            // Spacer
            Spacer(modifier = Modifier.weight(1f))
            
            // Tag & Footer
            Column(
                verticalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                // Tag
                val tag = todo.effectiveTag
                // The tag comes from effectiveTag and is shown with a leading "#". It is light
                // blue on neon-night and indigo on every other theme.
                if (!tag.isNullOrEmpty()) {
                    Text(
                        text = "#$tag",
                        fontSize = 11.sp,
                        color = when {
                            theme == "neon-night" -> Color(0xFF64B5F6)
                            else -> Color(0xFF3F51B5)
                        },
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                
                // Footer
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp)
                ) {
                    // Status
                    Box(
                        modifier = Modifier
                            .size(5.dp)
                            .background(
                                color = getStatusColor(todo.safeStatus),
                                shape = CircleShape
                            )
                            .clickable { onStatusToggle() }
                    )
                    
                    // The 5dp dot before this label is the only element wired to onStatusToggle.
                    // Taps on the label fall through to the card's onClick.
                    Text(
                        text = todo.safeStatus.displayName,
                        color = secondaryTextColor,
                        fontSize = 11.sp
                    )
                    
                    // Time
                    Spacer(modifier = Modifier.weight(1f))
                    
                    // estimatedTime is in hours and is formatted by formatTime. A null value
                    // leaves the footer's right side empty.
                    todo.estimatedTime?.let { estimatedTime ->
                        Text(
                            text = formatTime(estimatedTime),
                            color = secondaryTextColor,
                            fontSize = 11.sp
                        )
                    }
                }
            }
        }
    }

        // 右下角：专注按钮
        if (hasFocus) {
            // The focus button is drawn after the Card, so it sits on top and its own clickable
            // receives taps in its 28dp area instead of the card's onClick.
            Box(
                modifier = Modifier.size(28.dp).align(Alignment.BottomEnd).offset((-8).dp, (-8).dp)
                    .background(Color(0xFF5856D6), CircleShape)
                    .clickable { onFocusClick?.invoke() },
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Default.Timer, contentDescription = "专注", modifier = Modifier.size(16.dp), tint = Color.White) }
        }

        // 右上角：顺延按钮
        if (hasPostpone) {
            // This Box is the anchor that the DropdownMenu positions itself against, near the
            // card's top-right corner.
            Box(modifier = Modifier.align(Alignment.TopEnd).offset((-4).dp, 4.dp)) {
                // Tapping the 24dp circle only opens the menu; nothing is postponed until an
                // option is picked.
                Box(
                    modifier = Modifier.size(24.dp).background(Color.Black.copy(alpha = 0.12f), CircleShape).clickable { showPostponeMenu = true },
                    contentAlignment = Alignment.Center
                ) { Icon(Icons.Default.MoreVert, contentDescription = "顺延", modifier = Modifier.size(14.dp), tint = textColor.copy(alpha = 0.6f)) }
                // Dismissing the menu by tapping outside it closes it without calling onPostpone.
                DropdownMenu(expanded = showPostponeMenu, onDismissRequest = { showPostponeMenu = false }) {
                    // The options are rebuilt whenever the menu content composes. Picking one
                    // passes its yyyy-MM-dd date string to onPostpone and then closes the menu.
                    buildCardPostponeOptions(todo.taskDate).forEach { (label, newDate) ->
                        DropdownMenuItem(text = { Text(label) }, onClick = { onPostpone?.invoke(newDate); showPostponeMenu = false })
                    }
                }
            }
        }
    }
}

// ======== Helper Functions ========

fun getThemeBackgroundColor(theme: String, noteColor: String?): Color {
    return when (theme) {
        "modern-chic" -> Color.White
        "neon-night" -> Color(0xFF1A1A2E)
        "gradient-dream" -> getGradientDreamColor(noteColor)
        "pastel-soft" -> getPastelSoftColor(noteColor)
        "candy-rainbow" -> getCandyRainbowColor(noteColor)
        else -> getDefaultNoteColor(noteColor)
    }
}

/**
 * Only modern-chic and neon-night have their own border colors; all other themes use the same
 * light gray.
 */
fun getThemeBorderColor(theme: String, noteColor: String?): Color {
    return when (theme) {
        "modern-chic" -> Color.Black
        "neon-night" -> getNeonBorderColor(noteColor)
        else -> Color(0xFFE0E0E0)
    }
}

/**
 * The primary text is white only on neon-night, to contrast with its dark card background.
 */
fun getThemeTextColor(theme: String): Color {
    return if (theme == "neon-night") Color.White else Color.Black
}

/**
 * Secondary text is 70% white on neon-night and plain gray elsewhere.
 */
fun getThemeSecondaryColor(theme: String): Color {
    return if (theme == "neon-night") Color.White.copy(alpha = 0.7f) else Color.Gray
}

/**
 * Both null and unrecognized note colors give white, the same as "white".
 */
private fun getDefaultNoteColor(noteColor: String?): Color {
    return when (noteColor) {
        "orange" -> Color(0xFFFFE0B2)
        "purple" -> Color(0xFFE1BEE7)
        "yellow" -> Color(0xFFFFF9C4)
        "red" -> Color(0xFFFFCDD2)
        "blue" -> Color(0xFFBBDEFB)
        "pink" -> Color(0xFFF8BBD0)
        "green" -> Color(0xFFC8E6C9)
        "white" -> Color.White
        else -> Color.White
    }
}

/**
 * An unrecognized or null note color falls back to the same yellow as "yellow", not to white.
 */
private fun getCandyRainbowColor(noteColor: String?): Color {
    return when (noteColor) {
        "orange" -> Color(0xFFFF9800)
        "purple" -> Color(0xFF9C27B0)
        "yellow" -> Color(0xFFFFEB3B)
        "red" -> Color(0xFFF44336)
        "blue" -> Color(0xFF2196F3)
        "pink" -> Color(0xFFE91E63)
        "green" -> Color(0xFF4CAF50)
        "white" -> Color(0xFFFAFAFA)
        else -> Color(0xFFFFEB3B)
    }
}

/**
 * The fallback repeats the "yellow" entry, so unnamed colors look yellow in this theme.
 */
private fun getGradientDreamColor(noteColor: String?): Color {
    return when (noteColor) {
        "orange" -> Color(0xFFFFCC80)
        "purple" -> Color(0xFFCE93D8)
        "yellow" -> Color(0xFFFFF59D)
        "red" -> Color(0xFFEF9A9A)
        "blue" -> Color(0xFF90CAF9)
        "pink" -> Color(0xFFF48FB1)
        "green" -> Color(0xFFA5D6A7)
        "white" -> Color(0xFFF5F5F5)
        else -> Color(0xFFFFF59D)
    }
}

/**
 * As in the other palettes, the fallback equals the "yellow" entry.
 */
private fun getPastelSoftColor(noteColor: String?): Color {
    return when (noteColor) {
        "orange" -> Color(0xFFFFF3E0)
        "purple" -> Color(0xFFF3E5F5)
        "yellow" -> Color(0xFFFFF9E6)
        "red" -> Color(0xFFFFEBEE)
        "blue" -> Color(0xFFE3F2FD)
        "pink" -> Color(0xFFFCE4EC)
        "green" -> Color(0xFFE8F5E9)
        "white" -> Color(0xFFFAFAFA)
        else -> Color(0xFFFFF9E6)
    }
}

/**
 * Unknown or null note colors get the same light blue that neon-night uses for tag text.
 */
private fun getNeonBorderColor(noteColor: String?): Color {
    return when (noteColor) {
        "orange" -> Color(0xFFFF9800)
        "purple" -> Color(0xFF9C27B0)
        "yellow" -> Color(0xFFFFEB3B)
        "red" -> Color(0xFFF44336)
        "blue" -> Color(0xFF2196F3)
        "pink" -> Color(0xFFE91E63)
        "green" -> Color(0xFF4CAF50)
        else -> Color(0xFF64B5F6)
    }
}

/**
 * The glow is the neon border color at 30% alpha and is used for both the ambient and spot shadow
 * colors.
 */
private fun getNeonGlowColor(noteColor: String?): Color {
    return getNeonBorderColor(noteColor).copy(alpha = 0.3f)
}

private fun getStatusColor(status: TodoStatus): Color {
    return when (status) {
        TodoStatus.PENDING -> Color(0xFFBDBDBD)
        TodoStatus.IN_PROGRESS -> Color(0xFFFF9800)
        TodoStatus.COMPLETED -> Color(0xFF2196F3)
        TodoStatus.CANCELLED -> Color(0xFFBDBDBD)
    }
}

/**
 * Only priorities 1 to 3 have distinct colors. Any other value, such as 0, that still reaches the
 * flag is gray.
 */
private fun getPriorityColor(priority: Int): Color {
    return when (priority) {
        1 -> Color(0xFFF44336) // Red
        2 -> Color(0xFFFF9800) // Orange
        3 -> Color(0xFFFFEB3B) // Yellow
        else -> Color.Gray
    }
}

/**
 * Times under one hour are shown in minutes, otherwise in hours with one decimal. For example,
 * 0.25 gives "15分", 0.999 rounds to "60分", and 2.0 gives "2.0h". The format uses the default
 * locale, so the decimal separator can differ.
 */
private fun formatTime(hours: Double): String {
    return if (hours < 1) {
        "%.0f分".format(hours * 60)
    } else {
        "%.1fh".format(hours)
    }
}

/** 从 taskDate 构建顺延选项 */
private fun buildCardPostponeOptions(currentTaskDate: String?): List<Pair<String, String>> {
    // The pattern and locale are fixed, so digits are always ASCII. Dates are computed from the
    // device clock and time zone each time the menu is built.
    val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    // Each option pairs a menu label with the new date string. An option is left out when its date
    // equals the task's current date.
    val opts = mutableListOf<Pair<String, String>>()
    // Each date starts from a fresh Calendar set to now, so the offsets never build on each other.
    val c1 = Calendar.getInstance(); c1.add(Calendar.DAY_OF_YEAR, 1)
    // For example, a task already dated tomorrow gets only the day-after and next-Monday options.
    val tmr = fmt.format(c1.time); if (tmr != currentTaskDate) opts.add("顺延到明天" to tmr)
    val c2 = Calendar.getInstance(); c2.add(Calendar.DAY_OF_YEAR, 2)
    val dat = fmt.format(c2.time); if (dat != currentTaskDate) opts.add("顺延到后天" to dat)
    // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7.
    val cal = Calendar.getInstance(); val dow = cal.get(Calendar.DAY_OF_WEEK)
    // (9 - dow) % 7 is the number of days to the coming Monday. Sunday (1) gives 1, Tuesday (3)
    // gives 6, and Saturday (7) gives 2. On a Monday the explicit case gives 7, so the target is
    // always a later Monday.
    val toMon = if (dow == Calendar.MONDAY) 7 else (9 - dow) % 7
    cal.add(Calendar.DAY_OF_YEAR, if (toMon == 0) 7 else toMon)
    // On a Sunday, next Monday is tomorrow, so the list can hold two options with the same date
    // under different labels.
    val nxtMon = fmt.format(cal.time); if (nxtMon != currentTaskDate) opts.add("顺延到下周一" to nxtMon)
    return opts
}
