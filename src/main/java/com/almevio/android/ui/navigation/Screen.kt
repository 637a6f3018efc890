/*
 * Defines every navigation destination as a singleton carrying a route string and a display title,
 * and picks four of them as bottom navigation tabs. Routes are the keys navigation matches on,
 * while titles are only shown text. bottomNavItems refers to the objects directly, so changing a
 * route here also changes where the tab leads.
 */
package com.almevio.android.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.PersonOutline

/**
 * Because the class is sealed, a when over Screen can be checked for exhaustiveness. Routes must
 * stay unique, since two objects sharing one could not be told apart as destinations.
 */
sealed class Screen(val route: String, val title: String) {
    object Home : Screen("home", "首页")
    object Todo : Screen("todo", "待办")
    object Timeline : Screen("timeline", "时间轴")
    object Me : Screen("me", "我的")
    object Login : Screen("login", "登录")
    object Theme : Screen("theme", "主题设置")
    object Analytics : Screen("analytics", "数据分析")
    /**
     * Route strings do not always follow object names. This object and the next four carry a
     * mobile_ prefix, so navigate by the route property rather than by a name built from the
     * object.
     */
    object Orders : Screen("mobile_orders", "我的订单")
    object Community : Screen("mobile_community", "交流中心")
    object PrivateFeedback : Screen("mobile_private_feedback", "私密反馈")
    object Focus : Screen("mobile_focus", "专注")
    object Scene : Screen("mobile_scene", "使用场景")
    object CalendarSync : Screen("calendar_sync", "日历同步")
    object Settings : Screen("settings", "偏好设置")
    object NotificationSettings : Screen("notification_settings", "通知")
    /** 路由参数 page 为要打开的公共页面 */
    object PublicPage : Screen("public/{page}", "公共页面")
    object About : Screen("about", "关于 替码")
    object VipSubscription : Screen("vip_subscription", "会员权益")

    object Help : Screen("help", "使用帮助")
    object ProfileEdit : Screen("profile_edit", "编辑资料")
    object QuickManagement : Screen("quick_management", "快捷管理")
    object ImprintTools : Screen("imprint_tools", "复盘与 AI 工具")
    object TimelineTools : Screen("timeline_tools", "日历与历史视图")
    object TodoTools : Screen("todo_tools", "列表、看板与排序")
    /**
     * This object shares its title with NotificationSettings, so a title cannot identify a screen.
     */
    object Notifications : Screen("notifications", "通知")
    object AccountSwitcher : Screen("account_switcher", "切换账号")
    object Inbox : Screen("inbox", "收集箱")
    object DailyReview : Screen("daily_review", "印记")
    object TagManagement : Screen("tag_management", "标签管理")
    object TagTools : Screen("tag_tools", "标签高级管理")
    object TimelineCalendar : Screen("timeline_calendar", "日历视图")
    object NativeSettings : Screen("native_settings", "高级与系统设置")
    object NativeProfile : Screen("native_profile", "原生资料")
    /** 路由参数 plan 为要购买的会员档位 */
    object NativePurchase : Screen("native_purchase/{plan}", "支付")
    object NativeHelp : Screen("native_help", "原生帮助")
    object NativeAbout : Screen("native_about", "原生关于")
}

/**
 * Each entry pairs a screen with an outlined and a filled icon, and repeats that screen's title as
 * its label, so a title change must be made in both places.
 */
val bottomNavItems = listOf(
    BottomNavItem(Screen.Home, Icons.Outlined.Home, Icons.Filled.Home, "首页"),
    BottomNavItem(Screen.Todo, Icons.Outlined.CheckCircle, Icons.Filled.CheckCircle, "待办"),
    BottomNavItem(Screen.Timeline, Icons.Outlined.CalendarToday, Icons.Filled.CalendarToday, "时间轴"),
    BottomNavItem(Screen.Me, Icons.Outlined.PersonOutline, Icons.Filled.Person, "我的")
)
