/*
 * Holds Compose content lambdas as fields of one object, so each is built once when the object is
 * initialized and every read returns that same instance instead of a new lambda. Most are plain
 * composables with no receiver. lambda_4 and lambda_6 take a RowScope receiver, so they can only
 * be invoked from a row context such as a button's content slot.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsMobileQuickManagerScreenKt {
    /**
     * Unlike the others, this value comes from calling mobileQuickManagerScreenLambda1(), which
     * runs once during object initialization; its type is whatever that function returns.
     */
    internal val lambda_1 = mobileQuickManagerScreenLambda1()
    // 返回图标。
    internal val lambda_2 = @Composable {
        Icon(Icons.Outlined.ArrowBack, contentDescription = "返回")
    }
    // 刷新图标。
    internal val lambda_3 = @Composable {
        // Modifier.size fixes this icon at 20.dp; lambda_4's icon uses 18.dp.
        Icon(
            Icons.Outlined.Refresh,
            contentDescription = "刷新快捷记录",
            modifier = Modifier.size(20.dp)
        )
    }
    // 添加快捷记录按钮内容。
    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Outlined.Add,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "添加快捷记录",
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
    // 底部 sheet 顶部的抓手条。
    internal val lambda_5 = @Composable {
        MiniSheetGrab()
    }
    // 删除确认弹窗取消按钮。
    internal val lambda_6: @Composable RowScope.() -> Unit = {
        Text("取消")
    }
    // 删除确认弹窗标题。
    internal val lambda_7 = @Composable {
        Text(
            text = "删除这条快捷记录？",
            fontWeight = FontWeight.Bold
        )
    }
}
