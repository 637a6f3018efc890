/*
 * Supplies the navigation icon as a composable lambda: a back-arrow IconButton whose click goes
 * straight to onNavigateBack.
 */
package com.almevio.android.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** 返回按钮内容：点击后调用 onNavigateBack。 */
internal class CalendarSyncBackButtonContent(
    private val onNavigateBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The AutoMirrored arrow flips direction in right-to-left layouts.
        IconButton(
            onClick = onNavigateBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
        )
    }
}
