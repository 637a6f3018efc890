/*
 * Renders the body of a help dialog that explains how a time-range entry and its # tags are typed.
 * It lays everything out in a padded vertical column: a title row with a close icon, three
 * GuideSection blocks of example lines, a tinted hint box and a full-width button. The composable
 * keeps no state of its own. The close icon and the bottom button both call the same onDismiss, so
 * the caller decides whether the dialog stays shown.
 */
package com.almevio.android.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary
import com.almevio.android.ui.theme.textPrimary

/**
 * onDismiss is the only way out of this content; a caller whose onDismiss does not hide the dialog
 * leaves it open after either control is pressed.
 */
@Composable
fun InputGuideDialogContent(
    onDismiss: () -> Unit
) {
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween with fillMaxWidth pushes the title to the left edge and the close icon to
        // the right edge, and CenterVertically lines the icon up with the 20sp title.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "输入格式说明",
                color = textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            IconButton(onClick = onDismiss) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "关闭"
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Each GuideSection gets a heading and its lines as a list; the sections are separated by
        // matching 16dp spacers, so a new section should keep that spacing.
        GuideSection(
            title = "📝 基本格式",
            items = listOf(
                "时间范围 + 活动内容",
                "例: 09:25-10:30 阅读",
                "例: 14:00-15:30 开会讨论项目"
            )
        )

        Spacer(modifier = Modifier.height(16.dp))

        GuideSection(
            title = "⏰ 支持的时间格式",
            items = listOf(
                "09:25-10:30 (标准格式)",
                "9:25-10:30 (省略前导0)",
                "925-1030 (省略冒号)",
                "9-10点 (简化表达)",
                "上午9点-10点"
            )
        )

        Spacer(modifier = Modifier.height(16.dp))

        GuideSection(
            title = "🏷️ 添加标签",
            items = listOf(
                "使用 # 号添加标签",
                "例: 09:25-10:30 阅读 #学习",
                "例: 14:00-16:00 写代码 #工作 #编程",
                "也可以点击下方标签按钮选择"
            )
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The rounded Surface gives the hint text its own tinted background, and the 12dp text
        // padding sits inside that tint rather than outside it.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = Color(0xFFF0F9FF)
        ) {
            Text(
                text = "💡 智能识别：应用会自动识别时间格式，支持多种输入方式，让您的记录更轻松！",
                modifier = Modifier.padding(12.dp),
                fontSize = 12.sp,
                color = Color(0xFF1E40AF)
            )
        }

        Spacer(modifier = Modifier.height(20.dp))

        // This button calls the same onDismiss as the close icon, so both exits behave alike;
        // fillMaxWidth stretches it across the column inside its 24dp padding.
        Button(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = primary)
        ) {
            Text("知道了")
        }
    }
}
