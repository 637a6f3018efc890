/*
 * Keeps the fixed labels and arrow icons of a date navigation bar as values on one object. The
 * object is initialized once on first use and then shared by every caller. None of these lambdas
 * takes a parameter, so only the theme colors they read can change what they draw.
 */
@file:Suppress("unused")

package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$DateNavigationBarKt` {

    /**
     * Has no RowScope receiver, so it fits plain content slots. Its own horizontal and vertical
     * padding sets its size, and its text is always white.
     */
    internal val todayLabel: @Composable () -> Unit = {
        Text(
            text = "今天",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
        )
    }

    /**
     * The confirm and cancel labels set no size or color, so they take the text style and content
     * color supplied by the slot that renders them.
     */
    internal val confirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "确定"
        )
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消"
        )
    }

    /**
     * Each arrow's content description gives screen readers a label for moving back or forward a
     * week. Both arrows are tinted with the theme's onSurface color.
     */
    internal val previousWeekIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ChevronLeft,
            contentDescription = "前一周",
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    internal val nextWeekIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ChevronRight,
            contentDescription = "后一周",
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}
