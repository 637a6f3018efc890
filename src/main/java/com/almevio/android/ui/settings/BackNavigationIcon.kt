/*
 * Back button for a top bar: a white arrow icon whose tap calls onNavigateBack, with "返回" as the
 * accessibility description.
 */
package com.almevio.android.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.almevio.android.ui.theme.TextWhite

@Composable
internal fun BackNavigationIcon(onNavigateBack: () -> Unit) {
    IconButton(onClick = onNavigateBack) { Icon(Icons.Default.ArrowBack, "返回", tint = TextWhite) }
}
