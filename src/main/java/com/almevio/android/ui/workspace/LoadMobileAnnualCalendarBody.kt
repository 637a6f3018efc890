/*
 * Fetches one year's review summaries and day-theme levels from the remote API in two sequential
 * calls and returns them as a pair.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

/**
 * 加载「年度印迹」体：全年复盘摘要 + 逐日主题等级。
 *
 * 一次请求拿全年复盘摘要，另一次拿日主题区间。
 *
 * @param remote 远端复盘接口
 * @param year 要加载的年份
 * @return (全年摘要, 日期→主题等级) ——全年摘要必有，主题等级取失败时降级成空表
 */
internal suspend fun loadMobileAnnualCalendarBody(
    remote: MobileLibraryAPI,
    year: Int,
): Pair<List<MobileImprintSummary>, Map<String, Int>> {
    // Both requests span January 1 to December 31 of the given year; a failed summary call or a
    // non-object response is not caught here and propagates.
    val summaries = MobileImprintExtras.parseSummaries(
        remote.call("/daily-reviews/summaries/$year-01-01/$year-12-31") as JsonObject,
    )
    // 全年摘要的请求失败会直接抛出；主题等级那次失败了就当空表
    val moods = runCatching {
        MobileImprintExtras.parseLevels(
            remote.call("/day-themes/range/$year-01-01/$year-12-31") as JsonObject,
        )
    }.getOrDefault(emptyMap())
    return summaries to moods
}
