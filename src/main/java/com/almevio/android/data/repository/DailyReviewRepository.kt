/*
 * Daily reviews (印记) and their day themes, the AI day summary and voice organizing. The single
 * review reads and writes are RecordRepository's; the rest call ApiService for the token stored
 * at that moment.
 */
package com.almevio.android.data.repository

import android.content.Context
import com.almevio.android.data.model.DailyReview
import com.almevio.android.data.model.DayTheme
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.network.AISummaryResponse
import com.almevio.android.network.ApiService
import com.almevio.android.network.GenerateSummaryRequest
import com.almevio.android.network.OrganizeVoiceReviewRequest
import com.almevio.android.network.OrganizeVoiceReviewResponse
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager

class DailyReviewRepository(context: Context) {

    private val tokens = TokenManager(context.applicationContext)
    private val records = RecordRepository(context)

    private val apiService: ApiService
        get() = MobileNoticeRequests.api(tokens.getToken())

    /** Null when the day has no review (404). */
    suspend fun getDailyReview(date: String): Result<DailyReview?> = records.getDailyReview(date)

    suspend fun saveDailyReview(date: String, content: String): Result<DailyReview> = records.saveDailyReview(date, content)

    suspend fun deleteDailyReview(date: String): Result<Unit> = records.deleteDailyReview(date)

    suspend fun getDailyReviews(startDate: String, endDate: String): Result<List<DailyReview>> =
        call("加载复盘列表失败") { apiService.getDailyReviews(startDate, endDate) }

    /**
     * The range reply is a bare object keyed by day; each entry becomes a DayTheme of that day.
     */
    suspend fun getDayThemes(startDate: String, endDate: String): Result<List<DayTheme>> = try {
        val response = apiService.getMobileDayNames(startDate, endDate)
        val names = response.body()
        if (response.isSuccessful && names != null) {
            Result.success(names.map { (day, name) -> name.dayTheme(day) })
        } else {
            Result.failure(Exception("加载日主题失败"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun generateAISummary(date: String, records: List<TimeRecord>): Result<AISummaryResponse> =
        call("生成 AI 总结失败") { apiService.generateDailySummary(GenerateSummaryRequest(date, records)) }

    suspend fun organizeVoiceReview(date: String, voiceText: String): Result<OrganizeVoiceReviewResponse> =
        call("整理语音内容失败") { apiService.organizeVoiceReview(OrganizeVoiceReviewRequest(voiceText, date)) }
}
