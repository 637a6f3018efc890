package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

/**
 * 待办导航到时间线日历视图操作。
 *
 * 从待办列表导航到时间线的日历视图。
 */
internal class NavigateTimelineCalendarAction(
    /** 用于导航的导航控制器 */
    private val navController: NavHostController,
) : () -> Unit {
    /**
     * navigate throws if this route is not in the current navigation graph.
     */
    override fun invoke(): Unit = navController.navigate(Screen.TimelineCalendar.route)
}
