/*
 * Holds a composable lambda that draws the filled back-arrow icon, with "返回" (back) as its
 * accessibility description.
 */
package com.almevio.android.ui.account

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val BackIcon = @Composable {
    Icon(Icons.Default.ArrowBack, "返回")
}
