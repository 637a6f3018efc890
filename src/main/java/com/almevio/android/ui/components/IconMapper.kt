/*
 * Turns icon name strings into Compose Material ImageVector icons using two fixed lookup tables in
 * a stateless object; the strings are either dotted symbol names such as "book.fill" or emoji such
 * as "📚". A string counts as a symbol name when isSFSymbol finds a dot in it or finds it as a key
 * of the symbol table. getIconSmart, getIconSmartOrNull and isEmojiString all run that check
 * first. getIconSmart always yields an icon and falls back to a filled circle, while
 * getIconSmartOrNull returns null for anything the symbol table cannot resolve, so the caller
 * picks its own fallback. Both tables are read-only maps built when the object is first accessed,
 * so every call is a plain lookup with no shared mutable state, and a separate function supplies a
 * fixed list of icon and label pairs for default quick buttons.
 */
package com.almevio.android.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Bed
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Coffee
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.DirectionsBike
import androidx.compose.material.icons.filled.DirectionsBus
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Laptop
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Nightlight
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SelfImprovement
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SportsBasketball
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Tram
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material.icons.filled.Work
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material.icons.outlined.Star
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * SF Symbol 到 Material Icons 的智能映射系统
 *
 * 功能特点：
 * 1. SF Symbol 名称自动映射到对应的 Material Icon
 * 2. 支持 emoji 到 Material Icon 的转换
 * 3. 提供默认图标作为兜底方案
 * 4. 提供 Pair<ImageVector, String> 格式的默认快捷按钮
 */
object IconMapper {

    /**
     * iOS SF Symbol 名称到 Android Material Icon 的映射
     *
     * 映射规则：
     * - 语义相似，而非视觉完全一致
     */
    private val sfSymbolToMaterialIcon = mapOf(
        // === 人物与社交 ===
        "person.3.fill" to Icons.Default.Group,                    // 人群 → 群组
        "person.fill" to Icons.Default.Person,                     // 个人 → 人物
        
        // === 健身与运动 ===
        "figure.walk" to Icons.Default.DirectionsWalk,             // 步行
        "figure.run" to Icons.Default.DirectionsRun,               // 跑步
        "figure.mind.and.body" to Icons.Default.SelfImprovement,   // 瑜伽/放松
        "figure.strengthtraining.traditional" to Icons.Default.FitnessCenter, // 力量训练
        "sportscourt.fill" to Icons.Default.SportsBasketball,      // 球场
        "bicycle" to Icons.Default.DirectionsBike,                 // 自行车
        
        // === 工作与学习 ===
        "laptopcomputer" to Icons.Default.Laptop,                  // 笔记本电脑
        "desktopcomputer" to Icons.Default.Computer,               // 台式电脑
        "book.fill" to Icons.Default.Book,                         // 书籍
        "book.closed.fill" to Icons.Default.MenuBook,              // 闭合书籍
        "newspaper.fill" to Icons.Default.Article,                 // 新闻/文章
        "doc.text.fill" to Icons.Default.Description,              // 文档
        "folder.fill" to Icons.Default.Folder,                     // 文件夹
        "briefcase.fill" to Icons.Default.Work,                    // 公文包
        "pencil" to Icons.Default.Edit,                            // 铅笔
        "paintbrush.fill" to Icons.Default.Brush,                  // 画笔
        
        // === 生活方式 ===
        "house.fill" to Icons.Default.Home,                        // 房屋
        "bed.double.fill" to Icons.Default.Bed,                    // 床
        "fork.knife" to Icons.Default.Restaurant,                  // 餐具
        "cup.and.saucer.fill" to Icons.Default.Coffee,             // 咖啡
        "cart.fill" to Icons.Default.ShoppingCart,                 // 购物车
        "bag.fill" to Icons.Default.ShoppingBag,                   // 购物袋
        "gift.fill" to Icons.Default.CardGiftcard,                 // 礼物
        "party.popper.fill" to Icons.Default.Celebration,          // 庆祝
        
        // === 娱乐 ===
        "music.note" to Icons.Default.MusicNote,                   // 音乐
        "headphones" to Icons.Default.Headphones,                  // 耳机
        "tv.fill" to Icons.Default.Tv,                             // 电视
        
        // === 通讯 ===
        "envelope.fill" to Icons.Default.Email,                    // 邮件
        "phone.fill" to Icons.Default.Phone,                       // 电话
        "message.fill" to Icons.Default.Message,                   // 消息
        "video.fill" to Icons.Default.Videocam,                    // 视频
        "mic.fill" to Icons.Default.Mic,                           // 麦克风
        
        // === 系统与功能 ===
        "bell.fill" to Icons.Default.Notifications,                // 铃铛 → 通知
        "heart.fill" to Icons.Default.Favorite,                    // 心形
        "pills.fill" to Icons.Default.MedicalServices,             // 药丸 → 医疗
        "sun.max.fill" to Icons.Default.WbSunny,                   // 太阳
        "moon.fill" to Icons.Default.Nightlight,                   // 月亮 → 夜间灯
        "moon.zzz.fill" to Icons.Default.Bedtime,                  // 睡眠
        "cloud.fill" to Icons.Default.Cloud,                       // 云
        "bolt.fill" to Icons.Default.FlashOn,                      // 闪电 → 闪光
        "drop.fill" to Icons.Default.WaterDrop,                    // 水滴
        
        // === 界面控制 ===
        "line.3.horizontal" to Icons.Default.Menu,                 // 菜单（三条线）
        "gearshape" to Icons.Default.Settings,                     // 齿轮 → 设置
        "bell" to Icons.Default.Notifications,                     // 通知
        "calendar" to Icons.Default.CalendarToday,                 // 日历
        "clock.fill" to Icons.Default.Schedule,                    // 时钟
        "timer" to Icons.Default.Timer,                            // 计时器
        "star.fill" to Icons.Default.Star,                         // 实心星星
        "star" to Icons.Outlined.Star,                             // 空心星星
        "checkmark" to Icons.Default.Check,                        // 对勾
        "checkmark.circle.fill" to Icons.Default.CheckCircle,      // 完成
        "xmark" to Icons.Default.Close,                            // 关闭
        "plus" to Icons.Default.Add,                               // 加号
        "minus" to Icons.Default.Remove,                           // 减号
        "chevron.right" to Icons.Default.ChevronRight,             // 右箭头
        "chevron.left" to Icons.Default.ChevronLeft,               // 左箭头
        "arrow.right.square" to Icons.Default.ExitToApp,           // 退出
        "questionmark.circle" to Icons.Default.Help,               // 帮助
        "info.circle" to Icons.Default.Info,                       // 信息
        "exclamationmark.triangle.fill" to Icons.Default.Warning,  // 警告
        
        // === 其他常用 ===
        "tag.fill" to Icons.Default.Tag,                           // 标签
        "checklist" to Icons.Default.Checklist,                    // 清单（checklist）
        "list.bullet" to Icons.Default.List,                       // 列表（无序列表）
        "square.and.pencil" to Icons.Default.EditNote,             // 编辑笔记
        "tray.fill" to Icons.Default.Inbox,                        // 收件箱
        "chart.bar" to Icons.Default.BarChart,                     // 柱状图
        "chart.line.uptrend.xyaxis" to Icons.Default.TrendingUp, // 趋势上升
        "photo.fill" to Icons.Default.Image,                       // 照片
        "camera.fill" to Icons.Default.CameraAlt,                  // 相机
        "trash.fill" to Icons.Default.Delete,                      // 删除
        "slider.horizontal.3" to Icons.Default.Tune,               // 滑块/调节
        "crown" to Icons.Default.WorkspacePremium,                 // 皇冠（高级功能）
        "lightbulb.fill" to Icons.Default.Lightbulb,               // 灯泡（想法）
        "airplane" to Icons.Default.Flight,                        // 飞机
        "car.fill" to Icons.Default.DirectionsCar,                 // 汽车
        "bus.fill" to Icons.Default.DirectionsBus,                 // 公交车
        "tram.fill" to Icons.Default.Tram                          // 有轨电车
    )
    
    /**
     * Emoji 到 Material Icon 的基础映射
     */
    private val emojiToMaterialIcon = mapOf(
        "👥" to Icons.Default.Group,
        "🚶" to Icons.Default.DirectionsWalk,
        "🏃" to Icons.Default.DirectionsRun,
        "🧘" to Icons.Default.SelfImprovement,
        "💪" to Icons.Default.FitnessCenter,
        "⚽" to Icons.Default.SportsBasketball,
        "🚲" to Icons.Default.DirectionsBike,
        "💻" to Icons.Default.Laptop,
        "🖥️" to Icons.Default.Computer,
        "📚" to Icons.Default.Book,
        "📰" to Icons.Default.Article,
        "📄" to Icons.Default.Description,
        "📁" to Icons.Default.Folder,
        "💼" to Icons.Default.Work,
        "✏️" to Icons.Default.Edit,
        "🎨" to Icons.Default.Brush,
        "🏠" to Icons.Default.Home,
        "🛏️" to Icons.Default.Bed,
        "🍽️" to Icons.Default.Restaurant,
        "☕" to Icons.Default.Coffee,
        "🛒" to Icons.Default.ShoppingCart,
        "👜" to Icons.Default.ShoppingBag,
        "🎁" to Icons.Default.CardGiftcard,
        "🎉" to Icons.Default.Celebration,
        "🎵" to Icons.Default.MusicNote,
        "🎧" to Icons.Default.Headphones,
        "📺" to Icons.Default.Tv,
        "🚗" to Icons.Default.DirectionsCar,
        "🚌" to Icons.Default.DirectionsBus,
        "✈️" to Icons.Default.Flight,
        "🚋" to Icons.Default.Tram,
        "✉️" to Icons.Default.Email,
        "📱" to Icons.Default.Phone,
        "💬" to Icons.Default.Message,
        "📹" to Icons.Default.Videocam,
        "🎤" to Icons.Default.Mic,
        "🔔" to Icons.Default.Notifications,
        "❤️" to Icons.Default.Favorite,
        "💊" to Icons.Default.MedicalServices,
        "☀️" to Icons.Default.WbSunny,
        "🌙" to Icons.Default.Nightlight,
        "😴" to Icons.Default.Bedtime,
        "☁️" to Icons.Default.Cloud,
        "⚡" to Icons.Default.FlashOn,
        "💧" to Icons.Default.WaterDrop,
        "💡" to Icons.Default.Lightbulb,
        "👑" to Icons.Default.WorkspacePremium,
        "⭐" to Icons.Default.Star,
        "🏷️" to Icons.Default.Tag
    )
    
    /**
     * 根据 SF Symbol 名称获取对应的 Material Icon
     * 
     * @param sfSymbolName SF Symbol 名称（如 "book.fill"）
     * @return 对应的 Material Icon，如果没有找到则返回默认圆圈图标
     */
    fun getIcon(sfSymbolName: String): ImageVector {
        // Lookup is an exact, case-sensitive key match, so "Book.fill", or "book.fill" with a
        // trailing space, misses and returns the filled circle. Several names share one icon:
        // "bell" and "bell.fill" both give Notifications. "star" and "star.fill" differ: the first
        // gives the outlined star and the second the filled one. The result is never null, so a
        // caller can tell a miss from a real mapping only by comparing against
        // Icons.Default.Circle.
        return sfSymbolToMaterialIcon[sfSymbolName] ?: Icons.Default.Circle
    }
    
    /**
     * 根据 emoji 字符串获取对应的 Material Icon
     * 
     * @param emoji emoji 字符（如 "📚"）
     * @return 对应的 Material Icon，如果没有找到则返回默认圆圈图标
     */
    fun getIconFromEmoji(emoji: String): ImageVector {
        // The argument must equal a key as a whole string. An emoji followed by a skin-tone
        // modifier, or written with or without a trailing variation selector unlike the table key,
        // is a different string and falls back to the filled circle. Passing a symbol name such as
        // "book.fill" always misses, because every key of this table is an emoji.
        return emojiToMaterialIcon[emoji] ?: Icons.Default.Circle
    }
    
    /**
     * 智能判断字符串是 SF Symbol 还是 emoji
     * 
     * @param name 待判断的字符串
     * @return true 表示是 SF Symbol（包含 "." 或是已知的 SF Symbol 名称），否则为 false
     */
    fun isSFSymbol(name: String): Boolean {
        // 包含 "." 或在映射表中存在即视为 SF Symbol
        return name.contains(".") || sfSymbolToMaterialIcon.containsKey(name)
    }
    
    /**
     * 统一处理：无论输入是 SF Symbol 还是 emoji
     * 
     * @param iconString SF Symbol 名称或 emoji 字符
     * @return 对应的 Material Icon
     */
    fun getIconSmart(iconString: String): ImageVector {
        // Branch order decides the result: the symbol check runs first, so any dotted string goes
        // to the symbol table even when it is not a known name, and the emoji table is then never
        // consulted. Worked cases: "book.fill" gives Book; "foo.bar" contains a dot, misses the
        // symbol table and gives Circle; "📚" has no dot and is not a symbol key, so it reaches the
        // emoji branch and gives Book; "hello" matches neither and gives Circle.
        return when {
            // Undotted names such as "bicycle", "pencil" or "timer" also take this branch, because
            // isSFSymbol finds them as keys of the symbol table rather than by a dot.
            isSFSymbol(iconString) -> getIcon(iconString)
            // The containsKey guard means getIconFromEmoji is called only on a hit. A miss drops
            // to the else branch, which gives the same circle that getIconFromEmoji would have
            // returned, so every unresolved input ends as Circle whichever path it takes.
            emojiToMaterialIcon.containsKey(iconString) -> getIconFromEmoji(iconString)
            else -> Icons.Default.Circle  // 兜底
        }
    }
    
    /**
     * 智能处理：返回 ImageVector?（可空，用于降级逻辑）
     *
     * @param iconString SF Symbol 名称或 emoji 字符
     * @return 对应的 Material Icon，或 null（让调用方决定降级策略）
     */
    fun getIconSmartOrNull(iconString: String): ImageVector? {
        // An empty string returns null at once. It has no dot and is not a table key, so it would
        // also reach the null branch below.
        if (iconString.isEmpty()) return null

        // Unlike getIconSmart, this function does no emoji lookup. "📚" returns null even though
        // the emoji table maps it to Book, so an emoji icon has to come from getIconFromEmoji
        // instead, for example after isEmojiString returns true.
        return when {
            // Map indexing yields null for a dotted name that is not in the table, so "foo.bar"
            // returns null here rather than the circle that getIcon would give. Known undotted
            // keys such as "plus" still resolve, here to Add.
            isSFSymbol(iconString) -> sfSymbolToMaterialIcon[iconString]
            else -> null  // 非 SF Symbol 返回 null，让调用方决定
        }
    }

    /**
     * 判断字符串是否是 emoji（非 SF Symbol）
     *
     * @param iconString 待判断的字符串
     * @return true 如果是 emoji 字符
     */
    fun isEmojiString(iconString: String): Boolean {
        // The empty check must come before codePointAt(0), which throws
        // StringIndexOutOfBoundsException on an empty string.
        if (iconString.isEmpty()) return false
        // Symbol names are ruled out first, so a string that starts with a non-ASCII character but
        // contains a dot, such as "é.x", still returns false. After that, only the first code
        // point is tested. "📚" has a code point above 127 and returns true, while "abc" starts at
        // 97 and returns false. Any non-ASCII first character counts, so a word such as "会议" also
        // returns true. codePointAt reads a full surrogate pair, so an emoji outside the basic
        // plane is measured by its whole code point rather than by half of it.
        if (isSFSymbol(iconString)) return false
        // 首字符不是 ASCII 即视为 emoji
        return iconString.codePointAt(0) > 127
    }
    
    /**
     * 获取快捷按钮的默认图标映射
     * 
     * @return 默认快捷按钮列表（图标 ImageVector + 标签名称）
     */
    fun getDefaultQuickButtonIcons(): List<Pair<ImageVector, String>> {
        // Each call builds a new read-only list of eight pairs, with the icon first and the label
        // second. Every icon here also appears as a value in both lookup tables; for example,
        // Group is the value for both "person.3.fill" and "👥". The pairs carry icon objects, not
        // name strings, so they cannot be passed back through the string lookups above.
        return listOf(
            Icons.Default.Group to "会议",
            Icons.Default.Book to "阅读",
            Icons.Default.Laptop to "开发",
            Icons.Default.DirectionsWalk to "健身",
            Icons.Default.Lightbulb to "灵感",
            Icons.Default.ShoppingCart to "购物",
            Icons.Default.Email to "处理邮件",
            Icons.Default.Bedtime to "补眠"
        )
    }
}
