/*
 * Returns a composable lambda for a back-arrow IconButton whose click only calls onNavigateBack;
 * the Japanese text is its accessibility description.
 */
package com.almevio.android.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun NavigationIconContent(onNavigateBack: () -> Unit) = @Composable {
    IconButton(onClick = onNavigateBack) {
        Icon(Icons.Default.ArrowBack, contentDescription = "戻る")
    }
}
