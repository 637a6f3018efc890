package com.almevio.android.ui.workspace

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

/** 环形菜单中一个动作的定义（标题、图标与位置偏移） */
internal data class ArcAction(
    val key: String,
    val title: String,
    val icon: ImageVector,
    val endPadding: Dp,
    val bottomPadding: Dp,
)
