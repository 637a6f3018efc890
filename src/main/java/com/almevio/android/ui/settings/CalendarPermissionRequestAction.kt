/*
 * Launches a single multi-permission request for READ_CALENDAR and WRITE_CALENDAR; the resulting
 * map of permission to granted goes to the callback the launcher was registered with.
 */
package com.almevio.android.ui.settings

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher

/** 启动系统权限弹窗（同时请求日历读写权限）。 */
internal class CalendarPermissionRequestAction(
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) : () -> Unit {
    override fun invoke() {
        permissionLauncher.launch(
            arrayOf(
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR,
            ),
        )
    }
}
