/*
 * Wraps the view model's tag toggle as a (String) -> Unit, usable as any one-string callback.
 */
package com.almevio.android.ui.analytics

import com.almevio.android.viewmodel.AnalyticsViewModel

/** 切换分析标签 */
internal class ToggleAnalysisTagHandler(private val viewModel: AnalyticsViewModel) : (String) -> Unit {
    override fun invoke(tag: String) {
        viewModel.toggleAnalysisTag(tag)
    }
}
