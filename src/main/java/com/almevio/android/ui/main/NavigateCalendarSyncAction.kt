/*
 * Turns a navigate call to the calendar sync route into a no-argument function that a screen can
 * take as a callback.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

/**
 * 设置页面导航到日历同步操作。
 *
 * 导航到日历同步设置页面。
 */
internal class NavigateCalendarSyncAction(
    /** 用于导航的导航控制器 */
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke(): Unit = navController.navigate(Screen.CalendarSync.route)
}
