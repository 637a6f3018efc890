/*
 * The top bar button that leaves a mobile screen for its native (classic) counterpart.
 */
package com.almevio.android.ui.me

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun MobileNativeIconButton(onNative: () -> Unit) {
    IconButton(onClick = onNative) {
        Icon(Icons.Filled.Settings, contentDescription = "原生入口")
    }
}
