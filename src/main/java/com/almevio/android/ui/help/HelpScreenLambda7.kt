/*
 * Emits four tips entries inside a Column, on varied input phrasing, voice input, hierarchical
 * tags and regular review, separated by dividers.
 */
package com.almevio.android.ui.help

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object HelpScreenLambda7 {
    @Composable
    fun ColumnScope.invoke() {HelpFeatureItem(
                    icon = "✏️",
                    title = "多样化输入",
                    description = "尝试不同表达：「9点到10点跑步」「10:00-11:30开会」「下午2点写报告1小时」都能正确解析。"
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "🎤",
                    title = "善用语音",
                    description = "在忙碌时使用语音输入可大大提高记录效率，口述完成后 AI 自动转换为结构化记录。"
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "🗂️",
                    title = "标签规范",
                    description = "建议使用层次化标签如「工作/开发」「生活/健身」，便于后续数据统计和分析。"
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "🔄",
                    title = "定期复盘",
                    description = "养成每天写复盘的习惯，帮助总结经验，形成良好的时间管理习惯。"
                )
}
}
