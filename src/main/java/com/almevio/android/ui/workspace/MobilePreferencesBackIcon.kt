/*
 * Shows a filled arrow-back icon inside an icon button; a tap calls onBack directly, and the
 * button holds no state of its own.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun MobilePreferencesBackIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.Filled.ArrowBack, contentDescription = null)
    }
}
