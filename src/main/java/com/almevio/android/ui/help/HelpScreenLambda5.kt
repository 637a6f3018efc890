/*
 * Emits six basic-usage help entries inside a Column, covering natural-language time entry, quick
 * buttons, hashtag tags, the timeline, to-do tasks and daily review. invoke is a member extension
 * on ColumnScope, so a caller needs both this object and a ColumnScope receiver in scope, for
 * example with(HelpScreenLambda5) { invoke() } inside a Column.
 */
package com.almevio.android.ui.help

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object HelpScreenLambda5 {
    @Composable
    fun ColumnScope.invoke() {HelpFeatureItem(
                    icon = "⏱️",
                    title = "如何记录时间？",
                    description = "在首页文本框输入「9点到10点开会」，支持自然语言，系统会自动解析时间和标签。"
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "⚡",
                    title = "快捷按钮",
                    description = "首页顶部提供快捷按钮，可一键记录常用活动，支持自定义最多 8 个按钮（VIP 专属）。"
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "🏷️",
                    title = "标签怎么用？",
                    description = "在记录内容中使用 #标签名 即可自动归类。支持三级标签：#工作/会议/项目。"
                )
                // The tag text shows three levels separated by slashes, the same hierarchical
                // style that the tips section recommends.
                HelpDivider()
                HelpFeatureItem(
                    icon = "📅",
                    title = "时间线",
                    description = "在「时间线」页面浏览历史记录，支持按日/周/月筛选，点击记录可编辑内容、时间和标签。"
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "✅",
                    title = "待办任务",
                    description = "在「待办」页面创建任务，支持今日、本周、收集箱等多种视图。"
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "📝",
                    title = "每日复盘",
                    description = "在「复盘」页面记录每日感想，可手动输入或使用 AI 辅助生成。"
                )
}
}
