/*
 * A no-argument handler that calls applyRemind with the change callback, context and permission
 * launcher it was built with, and null as the final argument.
 */
package com.almevio.android.ui.workspace

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher

/** 清除提醒时间。 */
    private class RemindPermissionAction(
        private val onChange: (String) -> Unit,
        private val context: Context,
        private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>
    ) : () -> Unit {
        override fun invoke() {
            applyRemind(onChange, context, permissionLauncher, null)
        }
    }
