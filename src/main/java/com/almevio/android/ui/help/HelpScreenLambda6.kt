/*
 * Emits four help entries about the statistics views: the pie chart, the daily heatmap, the trend
 * charts and the available time ranges. Entries appear in call order, each separated from the next
 * by a HelpDivider.
 */
package com.almevio.android.ui.help

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object HelpScreenLambda6 {
    @Composable
    fun ColumnScope.invoke() {    HelpFeatureItem(
                    icon = "🥧",
                    title = "时间分布饼图",
                    description = "查看各标签的时间占比，支持今日、昨日、本周、本月等多种时间维度。"
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "🌡️",
                    title = "每日活跃热力图",
                    description = "直观呈现所选时间段内各天的时间投入强度，颜色越深代表当天记录时间越多。"
                )
                HelpDivider()
                HelpFeatureItem(
                    icon = "📈",
                    title = "趋势图",
                    description = "按天/周/月查看时间投入趋势变化，还有词云、标签树状图等多种可视化视图。"
                )
                HelpDivider()
                // The text lists six free ranges and four member-only ones. It is static copy, so
                // a change to which ranges are gated must be edited here by hand.
                HelpFeatureItem(
                    icon = "🗓️",
                    title = "多时间维度",
                    description = "支持今日、昨日、本周、上周、本月、上月共 6 种免费维度；本季度、上季度、本年、去年为会员专属。"
                )
}
}
