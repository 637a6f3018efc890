/*
 * Builds the back-arrow icon slot for the focus screen, tinted with the caller's ink color.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Nothing is drawn until the returned lambda runs inside an icon slot.
 */
@Composable
private fun mobileFocusBackIcon(
    ink: Color,
): @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Outlined.ArrowBack,
                contentDescription = "返回，保留进行中的计时",
                tint = ink,
            )
        }
