/*
 * Builds the home screen's side drawer in Jetpack Compose. It shows a close button, then a
 * scrolling column with the user header, three summary counts, a week-by-day record heatmap for
 * jumping to a date, and three menu entries. All data arrives as parameters and every action
 * leaves through the callbacks, so the drawer keeps no state beyond its scroll position. The
 * heatmap's columns come from generateWeeks, are trimmed to fit the drawer width, and are colored
 * by looking up recordCountByDate with a yyyy-MM-dd key. Picking a day reports the date and then
 * closes the drawer.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.almevio.android.data.model.User
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * recordCountByDate must be keyed by dates formatted as yyyy-MM-dd in the device's default locale
 * and time zone, because HeatmapGrid builds its lookup keys that way; a date with no entry counts
 * as zero.
 */
@Composable
fun SideMenuView(
    user: User?,
    stats: SummaryStats?,
    recordCountByDate: Map<String, Int>,
    selectedDate: Date,
    isLoadingStats: Boolean,
    isLoadingRecords: Boolean,
    onClose: () -> Unit,
    onDateSelected: (Date) -> Unit,
    onOpenShiJi: () -> Unit,
    onOpenInbox: () -> Unit,
    onOpenTagManagement: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenNotifications: () -> Unit,
) {
    // Remembered so the scroll position survives recomposition while the drawer stays composed.
    val scrollState = rememberScrollState()

    // requiredWidth forces 65% of the screen width even if the parent offers a different width; on
    // a 400dp screen the drawer is 260dp. HeatmapGrid repeats the same 0.65 factor, so the two
    // must change together.
    Column(
        modifier = Modifier
            .requiredWidth((LocalConfiguration.current.screenWidthDp * 0.65f).dp)
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.surface)
    ) {
        // 关闭按钮行
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.End,
        ) {
            // Sits in its own row outside the scrolling column, so it stays visible however far
            // the content is scrolled.
            IconButton(
                onClick = onClose,
                modifier = Modifier
                    .size(36.dp)
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant,
                        CircleShape,
                    ),
            ) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = "关闭",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // 可滚动内容
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(scrollState),
        ) {
            // 用户信息区
            UserHeaderSection(
                user = user,
                onNotificationsClick = onOpenNotifications,
                onSettingsClick = onOpenSettings,
            )

            Divider()

            // 数据概览
            StatsRow(stats = stats, isLoading = isLoadingStats)

            // The heatmap below wraps onDateSelected so the caller's handler runs first and the
            // drawer closes right after.
            Divider(modifier = Modifier.padding(horizontal = 20.dp))

            // 快速切换日期（热力图）
            SideMenuHeatmapView(
                recordCountByDate = recordCountByDate,
                selectedDate = selectedDate,
                isLoading = isLoadingRecords,
                onDateSelected = { date ->
                    onDateSelected(date)
                    onClose()
                },
            )

            Divider()

            // 功能菜单
            MenuItem(
                icon = Icons.Default.Book,
                title = "时记",
                color = Color(0xFF5E35B1),
                badge = null,
                onClick = onOpenShiJi,
            )
            // Only this entry closes the drawer itself, before opening its target; the entries
            // above and below leave closing to their callbacks.
            MenuItem(
                icon = Icons.Default.Inbox,
                title = "收集箱",
                color = Color(0xFF2196F3),
                badge = null,
                onClick = { onClose(); onOpenInbox() },
            )
            MenuItem(
                icon = Icons.Default.Tag,
                title = "标签管理",
                color = Color(0xFF9C27B0),
                badge = null,
                onClick = onOpenTagManagement,
            )

            // Adds empty space after the last entry when the column is scrolled to its end.
            Spacer(Modifier.height(24.dp))
        }
    }
}

// ===================== 用户信息区 =====================

@Composable
private fun UserHeaderSection(
    user: User?,
    onNotificationsClick: () -> Unit,
    onSettingsClick: () -> Unit,
) {
    // Needed to build the Coil ImageRequest for the avatar.
    val context = LocalContext.current
    // A null user is treated as non-VIP, with an empty badge icon.
    val actualVIPStatus = user?.actualVIPStatus ?: false
    val vipIcon = user?.getVIPIcon() ?: ""
    val vipPlanName = user?.getVIPPlanName()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 头像
        Box(contentAlignment = Alignment.Center) {
            // An empty result means there is no user or no custom avatar, and selects the
            // generated avatar below.
            val avatarUrl = getAvatarUrl(user)
            
            // 添加详细的头像加载调试信息
            android.util.Log.d("SideMenuView", "🖼️ ========== 头像加载诊断 ==========")
            android.util.Log.d("SideMenuView", "🖼️ 用户ID: ${user?.id}")
            android.util.Log.d("SideMenuView", "🖼️ 用户邮箱: ${user?.email}")
            android.util.Log.d("SideMenuView", "🖼️ user.avatar字段: ${user?.avatar}")
            android.util.Log.d("SideMenuView", "🖼️ 生成的avatarUrl: $avatarUrl")
            android.util.Log.d("SideMenuView", "🖼️ avatarUrl是否为空: ${avatarUrl.isEmpty()}")
            android.util.Log.d("SideMenuView", "🖼️ ====================================")
            
            // A non-empty URL goes to Coil, cropped into a 48dp circle with a crossfade; the
            // listener only logs the outcome.
            if (avatarUrl.isNotEmpty()) {
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(avatarUrl)
                        .crossfade(true)
                        .listener(
                            onSuccess = { _, _ -> android.util.Log.d("SideMenuView", "✅ 头像加载成功: $avatarUrl") },
                            onError = { _, result -> 
                                android.util.Log.e("SideMenuView", "❌ 头像加载失败: $avatarUrl")
                                android.util.Log.e("SideMenuView", "错误原因: ${result.throwable.message}")
                            }
                        )
                        .build(),
                    contentDescription = "用户头像",
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                android.util.Log.d("SideMenuView", "🔄 使用默认头像（avatarUrl为空）")
                DefaultAvatar(user = user, avatarSize = 48.dp)
            }

            // VIP 徽章
            if (actualVIPStatus) {
                // Declared after the avatar in the same Box, aligned bottom-end and pushed 2dp
                // outward; zIndex keeps it drawn over the image.
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .align(Alignment.BottomEnd)
                        .offset(x = 2.dp, y = 2.dp)
                        .zIndex(1f)
                        .clip(CircleShape)
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFFFFD700),
                                    Color(0xFFFFA500),
                                )
                            )
                        )
                        .border(1.5.dp, Color.White, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(text = vipIcon, fontSize = 9.sp)
                }
            }
        }

        // 用户名 + VIP 标签
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            // Falls back to a fixed name when there is no user or getDisplayName returns null.
            Text(
                text = user?.getDisplayName() ?: "时光朋友",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            
            // VIP 标签
            if (actualVIPStatus) {
                // A second VIP marker beside the name, shown under the same condition as the badge
                // on the avatar.
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = Color(0xFF1A1A1A),
                ) {
                    Text(
                        text = "VIP",
                        modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
                        color = Color(0xFFFFD700),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }

        // 设置按钮
        IconButton(
            onClick = onSettingsClick,
            modifier = Modifier
                .size(34.dp)
                .background(Color(0xFFF5F5F5), CircleShape),
        ) {
            Icon(
                Icons.Default.Settings,
                contentDescription = "设置",
                modifier = Modifier.size(17.dp),
                tint = Color(0xFF666680),
            )
        }
    }
}

/**
 * 获取用户头像完整URL
 */
private fun getAvatarUrl(user: User?): String {
    // Returns an empty string to mean "draw the generated avatar"; otherwise it returns a URL Coil
    // can load.
    if (user == null) {
        android.util.Log.d("SideMenuView", "🖼️ 用户数据为空")
        return ""
    }
    
    val avatar = user.avatar
    // Both a missing value and the literal "default" mean the user has no uploaded avatar.
    if (avatar.isNullOrEmpty() || avatar == "default") {
        android.util.Log.d("SideMenuView", "🖼️ 用户头像为空或为默认标记")
        return ""
    }
    
    // A path starting with "/" is joined to everything in RetrofitClient.baseUrl before the first
    // "/api". For example, a base URL ending in "/api/" plus "/avatars/7.png" gives the server
    // root followed by "/avatars/7.png". If the base URL has no "/api", substringBefore returns it
    // whole.
    if (avatar.startsWith("/")) {
        // 相对路径，拼接服务器根域名
        val fullUrl = "${com.almevio.android.network.RetrofitClient.baseUrl.substringBefore("/api")}$avatar"
        android.util.Log.d("SideMenuView", "🔗 生成完整头像URL: $fullUrl")
        return fullUrl
    } else {
        // 可能是完整 URL 或其他路径格式
        android.util.Log.d("SideMenuView", "🔗 使用完整头像URL: $avatar")
        // Any other value is returned unchanged, so it must already be something Coil can load.
        return avatar
    }
}

/**
 * Fills a circle with the user's gradient and centers one character sized at 40% of the diameter;
 * at 48dp the letter is 19.2sp.
 */
@Composable
private fun DefaultAvatar(user: User?, avatarSize: Dp) {
    // 从用户 ID 计算渐变色
    val gradientColors = getGradientForUser(user)
    val letter = getFirstLetter(user)

    Box(
        modifier = Modifier
            .size(avatarSize)
            .clip(CircleShape)
            .background(
                brush = Brush.linearGradient(colors = gradientColors)
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = letter,
            color = Color.White,
            fontSize = (avatarSize.value * 0.4f).sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * 从用户 ID 计算渐变色
 */
private fun getGradientForUser(user: User?): List<Color> {
    // Eight two-color pairs; the count is the modulus used below.
    val gradients = listOf(
        listOf(Color(0xFF667EEA), Color(0xFF764BA2)),
        listOf(Color(0xFFF093FB), Color(0xFFF5576C)),
        listOf(Color(0xFF4FACFE), Color(0xFF00F2FE)),
        listOf(Color(0xFF43E97B), Color(0xFF38F9D7)),
        listOf(Color(0xFFFA709A), Color(0xFFFEE140)),
        listOf(Color(0xFF30CFD0), Color(0xFF330867)),
        listOf(Color(0xFFA8EDEA), Color(0xFFFED6E3)),
        listOf(Color(0xFFFF9A56), Color(0xFFFF6A88)),
    )
    val id = user?.id ?: 0
    // Indexing by id modulo 8 gives each user the same pair every time. For example, id 13 gives
    // index 5, the sixth pair, and a null user uses id 0, the first pair.
    return gradients[id % gradients.size]
}

/**
 * 获取用户名首字母
 */
private fun getFirstLetter(user: User?): String {
    if (user == null) return "A"
    // Uses the nickname if it is non-empty, otherwise the part of the email before "@".
    val name = user.nickname?.takeIf { it.isNotEmpty() } ?: user.email.substringBefore("@")
    // Covers an email that begins with "@", which leaves an empty name.
    if (name.isEmpty()) return "A"
    val first = name.first().toString()
    return when {
        // Han characters pass through, since uppercase leaves them unchanged. Latin letters are
        // uppercased and digits are kept. Anything else, including one half of a surrogate pair
        // taken by first(), becomes "A".
        first.matches(Regex("[\\p{IsHan}]")) -> first.uppercase()
        first.matches(Regex("[a-zA-Z]")) -> first.uppercase()
        first.matches(Regex("[0-9]")) -> first
        else -> "A"
    }
}

// ===================== 数据概览 =====================

@Composable
internal fun StatsRow(stats: SummaryStats?, isLoading: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
    ) {
        // The placeholders keep the three-column layout steady while the counts load.
        if (isLoading) {
            StatsItem(value = "…", label = "笔记")
            StatsItem(value = "…", label = "标签")
            StatsItem(value = "…", label = "天")
        } else {
            // With stats still null after loading, each count shows 0.
            StatsItem(value = (stats?.totalRecords ?: 0).toString(), label = "笔记")
            StatsItem(value = (stats?.totalUniqueTags ?: 0).toString(), label = "标签")
            StatsItem(value = (stats?.activeDays ?: 0).toString(), label = "天")
        }
    }
}

@Composable
private fun StatsItem(value: String, label: String) {
    // One count stacked above its label, centered in its column.
    Column(
        modifier = Modifier.padding(horizontal = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = value,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = label,
            color = Color(0xFF999999),
            fontSize = 10.sp,
        )
    }
}

// ===================== 热力图（侧边栏版本） =====================

@Composable
internal fun SideMenuHeatmapView(
    recordCountByDate: Map<String, Int>,
    selectedDate: Date,
    isLoading: Boolean,
    onDateSelected: (Date) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 12.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "快速选择日期",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )

        // The spinner box has a fixed 80dp height, so the drawer does not collapse while records
        // load.
        if (isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp),
                contentAlignment = Alignment.Center,
            ) {
                androidx.compose.material3.CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                )
            }
        } else {
            // TopEnd places the grid at the right edge when it is narrower than the box, keeping
            // the newest week flush right.
            Box(
                modifier = Modifier
                    .padding(vertical = 4.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopEnd,
            ) {
                HeatmapGrid(
                    recordCountByDate = recordCountByDate,
                    selectedDate = selectedDate,
                    onDateSelected = onDateSelected,
                )
            }
        }
    }
}

@Composable
private fun HeatmapGrid(
    recordCountByDate: Map<String, Int>,
    selectedDate: Date,
    onDateSelected: (Date) -> Unit,
) {
    // Used only as a template: generateWeeks and isSameDay clone it instead of changing it, so one
    // instance serves every cell.
    val calendar = Calendar.getInstance()
    // This pattern defines the lookup key for recordCountByDate.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    // 计算周数据（从3个月前的第一个周一到今天）
    val weeks = remember {
        // remember with no keys builds the week list once, on first composition, and keeps it
        // while this composable stays composed; it is not rebuilt if the day changes while it is
        // on screen.
        generateWeeks(calendar)
    }

    // 月份标签（每个周列对应一个月份标签，只在月份第一周显示）
    val monthLabels = remember(weeks) {
        // One slot per week column, left null unless that column contains the first day of a
        // month.
        val labels = arrayOfNulls<String>(weeks.size)
        val cal = Calendar.getInstance()
        for (colIndex in weeks.indices) {
            for (weekday in 0..6) {
                val date = weeks[colIndex][weekday] ?: continue
                cal.time = date
                // The label goes on the column holding the 1st, and break skips the column's
                // remaining days. Calendar.MONTH counts from zero, hence the +1: March yields
                // "3月".
                if (cal.get(Calendar.DAY_OF_MONTH) == 1) {
                    labels[colIndex] = "${cal.get(Calendar.MONTH) + 1}月"
                    break
                }
            }
        }
        labels
    }

    // 根据侧边栏可用宽度动态计算可显示的周数
    // 容器宽度: 屏幕宽度 * 0.65 - 52dp
    val windowConfig = LocalConfiguration.current
    // The 32dp matches SideMenuHeatmapView's 16dp horizontal padding on each side; the drawer
    // factor 0.65 matches SideMenuView.
    val sideMenuWidthDp = (windowConfig.screenWidthDp * 0.65f).dp - 32.dp - 20.dp
    val gap = 3.dp
    val minCellSize = 11.dp
    // Number of columns that fit at the minimum cell size, with a floor of 8. On a 400dp screen:
    // 260 - 52 = 208dp, and (208 + 3) / (11 + 3) = 15.07, giving 15 weeks.
    val maxVisibleWeeks = maxOf(8, ((sideMenuWidthDp + gap) / (minCellSize + gap)).toInt())
    // Dropping from the front keeps the most recent weeks.
    val displayWeeks = if (weeks.size > maxVisibleWeeks) weeks.takeLast(maxVisibleWeeks) else weeks
    // monthLabels has exactly one slot per week, so the same trimming keeps label i under column
    // i.
    val displayLabels = if (monthLabels.size > maxVisibleWeeks) monthLabels.takeLast(maxVisibleWeeks) else monthLabels.toList()

    // 根据实际周数反算 cellSize 使热力图填满宽度
    val weekCount = displayWeeks.size
    // Spreads the chosen weeks across the width, limited to 11–14dp. With 15 weeks in 208dp: (208
    // - 42) / 15 ≈ 11.07dp. With 10 weeks: (208 - 27) / 10 = 18.1, clamped to 14dp, which leaves
    // the grid narrower than its box. generateWeeks always returns at least the current week, so
    // weekCount is never zero.
    val cellSize = (
        (sideMenuWidthDp - gap * (weekCount - 1).toFloat()) / weekCount.toFloat()
    ).coerceIn(minCellSize, 14.dp)

    val cornerRadius = 3.dp

    Column(
        verticalArrangement = Arrangement.spacedBy(gap),
    ) {
        // 每列一个周，列内7行（周一到周日）
        Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
            // Each week becomes a column whose seven rows run Monday to Sunday.
            displayWeeks.forEach { week ->
                Column(
                    verticalArrangement = Arrangement.spacedBy(gap),
                ) {
                    // Null days appear only after today in the last week; the Spacer below keeps
                    // the column the same height.
                    week.forEach { date ->
                        if (date != null) {
                            val dateStr = dateFormat.format(date)
                            val count = recordCountByDate[dateStr] ?: 0
                            val isSelected = isSameDay(calendar, date, selectedDate)
                            val isToday = isToday(calendar, date)

                            val bgColor = when {
                                // Selection replaces the heat color entirely, so a selected day's
                                // count is not shown.
                                isSelected -> Color(0xFF5E35B1).copy(alpha = 0.85f)
                                else -> getHeatColor(count)
                            }

                            Box(
                                modifier = Modifier
                                    .size(cellSize)
                                    .background(bgColor, RoundedCornerShape(cornerRadius))
                                    .border(
                                        width = when {
                                            // Today's green outline appears only when today is not
                                            // selected; empty days get a faint outline and others
                                            // a transparent one.
                                            isToday && !isSelected -> 1.5.dp
                                            else -> 0.5.dp
                                        },
                                        color = when {
                                            isToday && !isSelected -> Color(0xFF4CAF50)
                                            count == 0 -> Color(0xFFDCEDDC)
                                            else -> Color.Transparent
                                        },
                                        shape = RoundedCornerShape(cornerRadius),
                                    )
                                    .clickable { onDateSelected(date) },
                            )
                        } else {
                            // 空白占位
                            Spacer(Modifier.size(cellSize))
                        }
                    }
                }
            }
        }

        // 月份标签行（每列一个标签，自动对齐）
        Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
            // Each label box is one cell wide, but softWrap false with Visible overflow lets text
            // such as "12月" spill across the following columns.
            displayLabels.forEach { label ->
                Box(
                    modifier = Modifier.width(cellSize),
                    contentAlignment = Alignment.TopStart,
                ) {
                    if (label != null) {
                        Text(
                            text = label,
                            color = Color(0xFF999999),
                            fontSize = 9.sp,
                            overflow = androidx.compose.ui.text.style.TextOverflow.Visible,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

// ===================== 菜单项 =====================

@Composable
private fun MenuItem(
    icon: ImageVector,
    title: String,
    color: Color,
    badge: String? = null,
    onClick: () -> Unit,
) {
    // Surface with onClick makes the whole row one touch target.
    Surface(
        onClick = onClick,
        color = Color.Transparent,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = color,
            )
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
            )
            // The grey chip appears only for a non-null badge; every call in SideMenuView passes
            // null.
            if (badge != null) {
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = Color(0xFFCCCCCC),
                ) {
                    Text(
                        text = badge,
                        modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            Icon(
                Icons.Default.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = Color(0xFF999999),
            )
        }
    }
}

// ===================== 工具函数 =====================

private fun generateWeeks(calendar: Calendar): List<List<Date?>> {
    // Captured once so every comparison below uses the same instant.
    val now = Date()
    // 从实际日期往前推 3 个月
    val startCal = calendar.clone() as Calendar
    // Moving to day 1 before going back three months always lands on the first of a month; for
    // example, any day in May gives February 1.
    startCal.time = now
    startCal.set(Calendar.DAY_OF_MONTH, 1)
    startCal.add(Calendar.MONTH, -3)
    startCal.time = startCal.time

    // 调整起始日到周一
    val dayOfWeek = startCal.get(Calendar.DAY_OF_WEEK)
    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. A Thursday (5) steps back 3 days to
    // Monday, and a Sunday steps back 6.
    val daysToMonday = if (dayOfWeek == Calendar.SUNDAY) 6 else dayOfWeek - Calendar.MONDAY
    startCal.add(Calendar.DAY_OF_MONTH, -daysToMonday)
    // startCal keeps the clock time of now, so generated days share that time (barring
    // daylight-saving shifts). Today's entry therefore equals now and passes the checks below,
    // while tomorrow exceeds it.
    val startMonday = startCal.time

    val result = mutableListOf<List<Date?>>()
    startCal.time = startMonday

    // Each pass appends one full week. The loop stops once the next Monday is past now, so the
    // last week is the one containing today, padded with nulls after it.
    while (startCal.time.compareTo(now) <= 0) {
        val week = mutableListOf<Date?>()
        for (i in 0..6) {
            val day = startCal.time
            if (day.compareTo(now) > 0) {
                week.add(null)
            } else {
                week.add(day)
            }
            startCal.add(Calendar.DAY_OF_MONTH, 1)
        }
        result.add(week)
    }
    return result
}

/**
 * Buckets are 0, 1–2, 3–5, 6–10, and everything else, which also takes any negative count, at the
 * darkest shade.
 */
private fun getHeatColor(count: Int): Color = when {
    count == 0 -> Color(0xFFE8F5E9)
    count in 1..2 -> Color(0xFF4CAF50).copy(alpha = 0.30f)
    count in 3..5 -> Color(0xFF4CAF50).copy(alpha = 0.55f)
    count in 6..10 -> Color(0xFF4CAF50).copy(alpha = 0.78f)
    else -> Color(0xFF4CAF50).copy(alpha = 0.95f)
}

/**
 * Compares year and day of year in the template calendar's time zone, ignoring time of day; clones
 * keep the shared calendar untouched.
 */
private fun isSameDay(calendar: Calendar, date1: Date, date2: Date): Boolean {
    val cal1 = calendar.clone() as Calendar
    val cal2 = calendar.clone() as Calendar
    cal1.time = date1
    cal2.time = date2
    return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
}

/**
 * Reads a fresh Date on each call, so every cell checks against the current moment.
 */
private fun isToday(calendar: Calendar, date: Date): Boolean {
    return isSameDay(calendar, date, Date())
}
