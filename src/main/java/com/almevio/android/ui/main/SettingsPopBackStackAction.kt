/*
 * Pops the held controller's back stack when invoked and discards popBackStack's Boolean result,
 * for use as the settings screen's back callback.
 */
package com.almevio.android.ui.main

import androidx.navigation.NavHostController

/**
 * 设置页面返回操作。
 *
 * 返回上一页。
 */
internal class SettingsPopBackStackAction(
    /** 用于返回的导航控制器 */
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
