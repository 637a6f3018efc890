/*
 * Emits three help entries about the AI features inside a caller's Column: an AI day summary,
 * voice-based review and longer-period data analysis. A HelpDivider call sits between neighbouring
 * entries.
 */
package com.almevio.android.ui.help

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object HelpScreenLambda4 {
    @Composable
    fun ColumnScope.invoke() {    HelpFeatureItem(
                    icon = "✨",
                    title = "AI 复盘",
                    description = "根据当日时间记录，AI 自动生成一天总结。免费版每月 5 次，会员无限次。"
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "🎤",
                    title = "语音复盘",
                    description = "通过语音讲述今日经历，AI 自动整理成结构化日记。免费版每月 5 次，会员无限次。"
                )
                HelpDivider()
                // No divider follows the last entry, so the section ends without a trailing
                // separator.
                HelpFeatureItem(
                    icon = "📊",
                    title = "数据分析",
                    description = "查看本季度、本年度等更长时间维度的数据统计报告。"
                )
}
}
