package com.almevio.android.ui.settings

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// ─── Main screen ─────────────────────────────────────────────────────────────

@Composable
fun NotificationSettingsScreen(
    onNavigateBack: () -> Unit = {},
) {
    // With contentWindowInsets set to zero, Scaffold adds no system-bar insets to the content
    // padding, so that padding covers only the top bar's height.
    Scaffold(
        containerColor = Color(0xFFF8F9FA),
        topBar = {
            TopAppBar(
                title = { Text("通知提醒") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // The explicit tint takes precedence over navigationIconContentColor from
                        // the bar colors, so this icon keeps its own colour rather than the shared
                        // dark grey.
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = "返回",
                            tint = Color(0xFF000D1A),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFFF8F9FA),
                    navigationIconContentColor = Color(0xFF1A1A1A),
                    titleContentColor = Color(0xFF1A1A1A),
                ),
            )
        },
        contentWindowInsets = WindowInsets(0),
    ) {
        LockScreenPreviewCard()
        NotificationMasterToggle()
        TimeSensitiveToggle()
        TimePreferenceSelector()
        CoupleSyncToggle()
        AboutCoupleSection()
        InfoHint()
    }
}
