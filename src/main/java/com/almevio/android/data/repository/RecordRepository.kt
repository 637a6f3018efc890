/*
 * Wraps the record, day-theme, daily-review, tag, image-upload, voice-parse and summary-stats
 * calls of ApiService and turns every HTTP outcome into a Kotlin Result, so callers get failures
 * as values rather than thrown exceptions. Each method obtains the service through the apiService
 * getter, which asks MobileNoticeRequests for it with the token currently held by TokenManager.
 * Most endpoints answer with an envelope whose success flag must be true alongside a 2xx status.
 * Failure text usually comes from the body's message, then its error field, then a fixed default.
 * Record writes are bracketed by MobileRecordReadFence.begin and end.
 */
package com.almevio.android.data.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import com.almevio.android.data.model.AIVoiceParseResponse
import com.almevio.android.data.model.ApiResponse
import com.almevio.android.data.model.DayRangeStat
import com.almevio.android.data.model.CreateRecordRequest
import com.almevio.android.data.model.DailyReview
import com.almevio.android.data.model.DayTheme
import com.almevio.android.data.model.RecordsResponse
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.network.ApiService
import com.almevio.android.network.DayThemeRequest
import com.almevio.android.network.ParseVoiceRequest
import com.almevio.android.network.RecordEditPayload
import com.almevio.android.network.RecordQueryWindow
import com.almevio.android.network.SaveReviewRequest
import com.almevio.android.network.SaveTagsRequest
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.ui.workspace.MobileRecordEvents
import com.almevio.android.ui.workspace.MobileRecordReadFence
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Only the application context is kept, and the constructor parameter is not stored, so the
 * repository holds no reference to the caller's own context.
 */
class RecordRepository(context: Context) {

    private val appContext: Context = context.applicationContext
    private val tokens = TokenManager(appContext)
    /**
     * Shared instance used only by getRecordSummaryStats; createRecord builds its own Gson when
     * parsing an error body.
     */
    private val gson = Gson()

    /**
     * A custom getter with no backing field, so it runs on every access and reads the token
     * afresh; a token saved between two calls is used by the next request without recreating the
     * repository.
     */
    private val apiService: ApiService
        get() = MobileNoticeRequests.records(appContext, tokens.getToken())

    /**
     * 获取记录列表（分页）
     */
    suspend fun getRecords(
        startDate: String? = null,
        endDate: String? = null,
        limit: Int? = null,
        page: Int? = null,
        overlap: Boolean? = null
    ): Result<RecordsResponse> {
        return try {
            // resolve receives overlap as a plain Boolean where null counts as false, while the
            // API call below still receives the original nullable value.
            val dateRange = RecordQueryWindow.resolve(startDate, endDate, overlap = overlap == true)
            // The pair from resolve supplies the start and end bounds in that order; limit and
            // page pass through unchanged, including null.
            val response = apiService.getRecords(dateRange.first, dateRange.second, limit, page, overlap)
            // A 2xx status alone is not enough: the envelope's success flag must also be true,
            // otherwise the call falls to the error branch.
            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data
                if (data != null) {
                    Result.success(data)
                } else {
                    // A successful envelope with no data is still reported as a failure, so
                    // callers never get a success without a RecordsResponse.
                    Result.failure(Exception("记录数据为空"))
                }
            } else {
                // The message field wins over error; the fixed text is used only when both are
                // null or the body could not be read.
                val errorMessage = response.body()?.message ?: response.body()?.error ?: "获取记录失败"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            // Any exception thrown while building or sending the request becomes a failure whose
            // message is a network-error label followed by the original exception message.
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * Records overlapping one local day (yyyy-MM-dd), as the workspace timeline lists them.
     */
    suspend fun getTimelineRecordsByLocalDate(day: String): Result<ApiResponse<List<TimeRecord>>> =
        getRecords(day, day, 500, 1, true).map { ApiResponse(data = it.records) }

    /**
     * Minutes recorded on each day from `from` to `to`, counted from the records that start on
     * that day.
     */
    suspend fun getDayRangeStats(from: String, to: String): Result<ApiResponse<List<DayRangeStat>>> =
        getRecords(from, to, 500, 1, true).map { page ->
            ApiResponse(data = page.records.groupBy { it.startTime.orEmpty().take(10) }
                .map { (date, rows) -> DayRangeStat(date, rows.sumOf { ((it.duration ?: 0f) / 60f).toDouble() }.toInt()) })
        }

    /**
     * 分页读取时间段内的全部记录：每读到一页发出一次；失败时发出失败并停止，最后一页后结束。
     */
    fun getRecordsStream(
        startDate: String? = null,
        endDate: String? = null,
        limitPerPage: Int = 100
    ): Flow<Result<RecordsResponse>> = flow {
        var page = 1
        while (true) {
            val result = getRecords(startDate, endDate, limitPerPage, page)
            emit(result)
            val response = result.getOrNull() ?: break
            if (page >= response.pagination.pages || response.records.size < limitPerPage) break
            page++
        }
    }

    /**
     * 搜索记录
     */
    suspend fun searchRecords(
        dateFrom: String? = null,
        dateTo: String? = null,
        tag: String? = null,
        keyword: String? = null
    ): Result<List<TimeRecord>> {
        return try {
            // A blank keyword or tag becomes null, so Retrofit omits that query parameter instead
            // of sending an empty filter; the two dates are passed as given, and the limit is
            // fixed at 2000 with no page argument.
            val response = apiService.searchRecords(
                q = keyword?.takeIf { it.isNotBlank() },
                limit = 2000,
                dateFrom = dateFrom,
                dateTo = dateTo,
                tags = tag?.takeIf { it.isNotBlank() }
            )
            if (response.isSuccessful && response.body()?.success == true) {
                // Missing data or a missing records list yields an empty list as success, so an
                // empty search and an absent payload look the same to callers.
                val records = response.body()?.data?.records ?: emptyList()
                Result.success(records)
            } else {
                // Only the message field is consulted here, unlike the other read methods, which
                // also try error.
                val errorMessage = response.body()?.message ?: "搜索失败"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * 获取指定日期的记录
     */
    suspend fun getDayRecords(date: String): Result<List<TimeRecord>> {
        return try {
            // The same date is passed as both bounds with overlap off, so the window is whatever
            // resolve builds for that single day.
            val dateRange = RecordQueryWindow.resolve(date, date, overlap = false)
            // Limit 100 and no page, so the result holds at most one page of the day's records.
            val response = apiService.getRecords(dateRange.first, dateRange.second, 100)
            if (response.isSuccessful && response.body()?.success == true) {
                val records = response.body()?.data?.records ?: emptyList()
                Result.success(records)
            } else {
                val errorMessage = response.body()?.message ?: response.body()?.error ?: "获取记录失败"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * 创建记录
     */
    suspend fun createRecord(record: TimeRecord): Result<TimeRecord> {
        // begin runs before the try so that the finally block always pairs it with end, whether
        // the request succeeds, fails or throws.
        MobileRecordReadFence.begin()
        return try {
            // 将 tags 转换为后端期望的格式
            // 例如：["学习/专业学习/操作系统", "工作"]
            // 需要转换为：tags: ["学习", "工作"], tagPaths: [{...}]
            val simpleTags = record.tags.map { tag -> tag.split("/").first() }
            // Only tags containing a slash get a path entry; for "a/b" the map is primary "a",
            // secondary "b", tertiary "" and full "a/b".
            val tagPaths = record.tags.filter { it.contains("/") }.map { tag ->
                val parts = tag.split("/")
                // Levels beyond the third are dropped from primary, secondary and tertiary but
                // still appear in full, since full is the untouched tag.
                mapOf(
                    "primary" to (parts.getOrNull(0) ?: ""),
                    "secondary" to (parts.getOrNull(1) ?: ""),
                    "tertiary" to (parts.getOrNull(2) ?: ""),
                    "full" to tag
                )
            }

            // A null start or end time is sent as an empty string rather than omitted.
            val request = CreateRecordRequest(
                startTime = record.startTime ?: "",
                endTime = record.endTime ?: "",
                content = record.content,
                tags = simpleTags,
                tagPaths = tagPaths,
                null,
                images = record.images,
                rating = record.rating,
                todoId = record.todoId,
                importSource = record.importSource
            )

            val response = apiService.createRecord(request)
            Log.d("RecordRepository", "Response code: ${response.code()}")

            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data?.record
                if (data != null) {
                    // The change event fires only when the server returned the created record; an
                    // empty data block or any failure leaves listeners unnotified.
                    MobileRecordEvents.changed()
                    Result.success(data)
                } else {
                    Result.failure(Exception("创建记录数据为空"))
                }
            } else {
                // The raw error body is parsed as ApiResponse, and here error is preferred over
                // message, the reverse of the other methods; a null body or unparsable JSON falls
                // back to the fixed text.
                val errorMessage = response.errorBody()?.string()?.let { body ->
                    try {
                        val errorResponse = Gson().fromJson(body, ApiResponse::class.java)
                        errorResponse.error ?: errorResponse.message ?: "创建记录失败"
                    } catch (e: Exception) {
                        "创建记录失败"
                    }
                } ?: "创建记录失败"
                Log.e("RecordRepository", "Create record failed: $errorMessage")
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Log.e("RecordRepository", "Network error: ${e.message}", e)
            Result.failure(Exception("网络错误: ${e.message}"))
        } finally {
            // Runs on every exit path, including the early returns of Result values inside the
            // try.
            MobileRecordReadFence.end()
        }
    }

    /**
     * 获取记录详情
     */
    suspend fun getRecordDetail(id: Int): Result<TimeRecord> {
        return try {
            val response = apiService.getRecordDetail(id)
            if (response.isSuccessful && response.body()?.success == true) {
                val record = response.body()?.data?.record
                if (record != null) {
                    Result.success(record)
                } else {
                    Result.failure(Exception("记录详情为空"))
                }
            } else {
                val errorMessage = response.body()?.message ?: response.body()?.error ?: "获取记录详情失败"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * 更新记录
     */
    suspend fun updateRecord(id: Int, record: TimeRecord): Result<TimeRecord> {
        // Same begin and end pairing as createRecord, guaranteed by the finally block below.
        MobileRecordReadFence.begin()
        return try {
            val response = apiService.updateRecordFields(
                id = id,
                fields = RecordEditPayload.fields(record)
            )
            if (response.isSuccessful && response.body()?.success == true) {
                val updatedRecord = response.body()?.data?.record
                // The returned record must carry the requested id; a mismatch is treated exactly
                // like an empty response.
                if (updatedRecord != null && updatedRecord.id == id) {
                    Result.success(updatedRecord)
                } else {
                    Result.failure(Exception("更新记录数据为空"))
                }
            } else {
                val errorMessage = response.body()?.message ?: response.body()?.error ?: "更新记录失败"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        } finally {
            MobileRecordReadFence.end()
        }
    }

    /**
     * 删除记录
     */
    suspend fun deleteRecord(id: Int): Result<Unit> {
        // Bracketed by the fence like the other writes; success carries no data, only the envelope
        // flag is checked.
        MobileRecordReadFence.begin()
        return try {
            val response = apiService.deleteRecord(id)
            if (response.isSuccessful && response.body()?.success == true) {
                Result.success(Unit)
            } else {
                val errorMessage = response.body()?.message ?: response.body()?.error ?: "删除记录失败"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        } finally {
            MobileRecordReadFence.end()
        }
    }

    /**
     * 获取日主题（后端直接返回 DayTheme 对象）
     */
    suspend fun getDayTheme(date: String): Result<DayTheme?> {
        return try {
            android.util.Log.d("RecordRepository", "🔍 Fetching day theme for date: $date")
            android.util.Log.d("RecordRepository", "🔍 API URL: GET /day-themes/$date")
            val response = apiService.getDayTheme(date)
            android.util.Log.d("RecordRepository", "📡 Response code: ${response.code()}")
            android.util.Log.d("RecordRepository", "📡 Response isSuccessful: ${response.isSuccessful}")
            android.util.Log.d("RecordRepository", "📡 Response body: ${response.body()}")

            // 后端直接返回主题对象，不存在时返回 404
            if (response.isSuccessful && response.body() != null) {
                // response.body() 是 DayTheme 对象
                val theme = response.body()
                android.util.Log.d("RecordRepository", "✅ Got day theme: theme='${theme?.theme}', level=${theme?.level}, date='${theme?.date}'")
                // This endpoint returns the DayTheme itself with no envelope, so a 2xx status and
                // a non-null body are the only success conditions.
                Result.success(theme)
            } else if (response.code() == 404) {
                // 404 表示当天没有设置主题，这是正常情况
                android.util.Log.d("RecordRepository", "ℹ️ No theme found for date $date (404)")
                // A 404 is reported as success with null, letting callers tell a day without a
                // theme apart from a failed request.
                Result.success(null)
            } else {
                android.util.Log.e("RecordRepository", "❌ Failed to get theme, code: ${response.code()}")
                // Every other status maps to the same fixed message; the body's text is not
                // inspected.
                Result.failure(Exception("获取日主题失败"))
            }
        } catch (e: Exception) {
            android.util.Log.e("RecordRepository", "❌ Network error getting theme", e)
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * 设置日主题（使用 DayThemeRequest）
     */
    suspend fun setDayTheme(date: String, theme: String, level: Int? = null): Result<DayTheme> {
        return try {
            // A null level is sent as 0, so the server always receives a level.
            val request = DayThemeRequest(
                theme = theme,
                level = level ?: 0  // 默认等级为0
            )
            val response = apiService.setDayTheme(date, request)
            // The body is the saved theme itself rather than an envelope, so no success flag is
            // checked.
            val theme = response.body()

            if (response.isSuccessful && theme != null) {
                android.util.Log.d("RecordRepository", "✅ Theme saved: ${theme.theme}, level: ${theme.level}")
                Result.success(theme)
            } else {
                android.util.Log.e("RecordRepository", "❌ Failed to save theme, code: ${response.code()}")
                Result.failure(Exception("设置日主题失败"))
            }
        } catch (e: Exception) {
            android.util.Log.e("RecordRepository", "❌ Error saving theme", e)
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * 删除日主题
     */
    suspend fun deleteDayTheme(date: String): Result<Unit> {
        return try {
            val response = apiService.deleteDayTheme(date)
            // Unlike get and set, deletion goes through the enveloped response and its success
            // flag.
            if (response.isSuccessful && response.body()?.success == true) {
                Result.success(Unit)
            } else {
                val errorMessage = response.body()?.message ?: response.body()?.error ?: "删除日主题失败"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * 获取用户标签
     */
    suspend fun getUserTags(): Result<List<String>> {
        return try {
            val response = apiService.getUserTags()
            if (response.isSuccessful && response.body()?.success == true) {
                // If data is not a List the cast yields null and the result is an empty list, not
                // a failure.
                val tags = response.body()?.data as? List<String> ?: emptyList()
                Result.success(tags)
            } else {
                val errorMessage = response.body()?.message ?: response.body()?.error ?: "获取标签失败"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * 保存新标签
     */
    suspend fun saveNewTags(tags: List<String>): Result<Unit> {
        return try {
            // Tags are sent as given, with no splitting of slash paths as createRecord does.
            val request = SaveTagsRequest(tags)
            val response = apiService.saveNewTags(request)
            if (response.isSuccessful && response.body()?.success == true) {
                Result.success(Unit)
            } else {
                val errorMessage = response.body()?.message ?: response.body()?.error ?: "保存标签失败"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    // ==================== Enhanced Features ====================

    /**
     * 获取每日回顾
     */
    suspend fun getDailyReview(date: String): Result<DailyReview?> {
        return try {
            android.util.Log.d("RecordRepository", "🔍 Fetching daily review for date: $date")
            val response = apiService.getDailyReview(date)
            android.util.Log.d("RecordRepository", "📡 Review response code: ${response.code()}")

            // An enveloped success whose data is null returns success with null, the same outcome
            // as the 404 branch below.
            if (response.isSuccessful && response.body()?.success == true) {
                val review = response.body()?.data
                android.util.Log.d("RecordRepository", "✅ Got daily review: wordCount=${review?.wordCount}")
                Result.success(review)
            } else if (response.code() == 404) {
                android.util.Log.d("RecordRepository", "ℹ️ No review found for date $date (404)")
                // A 404 counts as no review for that date rather than as an error.
                Result.success(null)
            } else {
                android.util.Log.e("RecordRepository", "❌ Failed to get review, code: ${response.code()}")
                Result.failure(Exception("获取复盘失败"))
            }
        } catch (e: Exception) {
            android.util.Log.e("RecordRepository", "❌ Network error getting review", e)
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * 保存每日回顾
     */
    suspend fun saveDailyReview(date: String, content: String): Result<DailyReview> {
        return try {
            // Only the content is sent; the date travels separately as a path argument in the call
            // below.
            val request = SaveReviewRequest(content = content)
            val response = apiService.saveDailyReview(date, request)

            // A missing review in a successful envelope is turned into a failure, so a saved
            // result always carries a DailyReview.
            if (response.isSuccessful && response.body()?.success == true) {
                val review = response.body()?.data
                if (review != null) {
                    android.util.Log.d("RecordRepository", "✅ Review saved: ${review.wordCount} words")
                    Result.success(review)
                } else {
                    Result.failure(Exception("保存复盘数据为空"))
                }
            } else {
                val errorMessage = response.body()?.message ?: response.body()?.error ?: "保存复盘失败"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * 删除每日回顾
     */
    suspend fun deleteDailyReview(date: String): Result<Unit> {
        return try {
            // Success carries no data; only the envelope flag decides the outcome.
            val response = apiService.deleteDailyReview(date)
            if (response.isSuccessful && response.body()?.success == true) {
                Result.success(Unit)
            } else {
                val errorMessage = response.body()?.message ?: response.body()?.error ?: "删除复盘失败"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * 上传图片
     * 输入: 图片 Uri
     * 输出: 图片路径字符串
     */
    suspend fun uploadImage(context: Context, imageUri: android.net.Uri): Result<String> {
        // Uses the context passed in for the content resolver, not the stored application context.
        return try {
            android.util.Log.d("RecordRepository", "📤 开始上传图片: $imageUri")

            // 将 Uri 转换为 MultipartBody.Part
            val contentResolver = context.contentResolver
            // The elvis return leaves the whole function with a failure when the resolver yields
            // no stream.
            val inputStream = contentResolver.openInputStream(imageUri) ?: return Result.failure(
                Exception("无法读取图片")
            )

            // The entire image is read into memory before upload, so the request body size equals
            // bytes.size.
            val bytes = inputStream.use { it.readBytes() }

            // The name always ends in .jpg and is made unique only by the current millisecond,
            // while the MIME type on the next line comes from the resolver and defaults to
            // image/jpeg.
            val fileName = "image_${System.currentTimeMillis()}.jpg"
            val requestBody = bytes.toRequestBody((contentResolver.getType(imageUri) ?: "image/jpeg").toMediaTypeOrNull())
            // The server receives the file under the multipart field name image.
            val part = MultipartBody.Part.createFormData("image", fileName, requestBody)

            android.util.Log.d("RecordRepository", "📤 开始上传，文件大小: ${bytes.size} bytes")

            val response = apiService.uploadImage(part)
            if (response.isSuccessful && response.body()?.success == true) {
                val uploadResponse = response.body()?.data
                val imagePath = uploadResponse?.imagePath
                // A successful envelope without imagePath is reported as a failure, so success
                // always carries a path string.
                if (imagePath != null) {
                    android.util.Log.d("RecordRepository", "✅ 图片上传成功: $imagePath")
                    Result.success(imagePath)
                } else {
                    android.util.Log.e("RecordRepository", "❌ 图片路径为空")
                    Result.failure(Exception("图片路径为空"))
                }
            } else {
                val errorMessage = response.body()?.message ?: response.body()?.error ?: "上传图片失败"
                android.util.Log.e("RecordRepository", "❌ 上传失败: $errorMessage")
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            android.util.Log.e("RecordRepository", "❌ 上传图片异常", e)
            // Exceptions here use an upload-failed prefix instead of the network-error label used
            // by the record methods.
            Result.failure(Exception("上传图片失败: ${e.message}"))
        }
    }

    /**
     * AI 语音输入解析
     * 输入: 语音文本和当前时间
     * 输出: AI 解析结果（含修正后的文本）
     */
    suspend fun parseVoiceInput(voiceText: String, currentTime: String): Result<AIVoiceParseResponse> {
        return try {
            // Both strings are passed unchanged; any formatting of currentTime is left to the
            // caller.
            val request = ParseVoiceRequest(voiceText, currentTime)
            val response = apiService.parseVoiceInput(request)

            if (response.isSuccessful && response.body()?.success == true) {
                val aiResponse = response.body()?.data
                if (aiResponse != null) {
                    android.util.Log.d("RecordRepository", "✅ AI语音解析成功: ${aiResponse.correctedText}")
                    Result.success(aiResponse)
                } else {
                    Result.failure(Exception("AI解析数据为空"))
                }
            } else {
                // Only message is consulted; an error field in the body is ignored.
                val errorMessage = response.body()?.message ?: "AI解析失败"
                android.util.Log.e("RecordRepository", "❌ AI解析失败: $errorMessage")
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            android.util.Log.e("RecordRepository", "❌ AI解析异常", e)
            // Exceptions are wrapped with an AI-parse-failed prefix followed by the original
            // message.
            Result.failure(Exception("AI解析失败: ${e.message}"))
        }
    }

    /**
     * 语音文本交给 AI 解析，当前时间取设备时区的 ISO 时间。
     */
    suspend fun parseVoiceRecord(voiceText: String): Result<AIVoiceParseResponse> =
        parseVoiceInput(voiceText, SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date()))

    /**
     * 获取总结页统计数据
     */
    suspend fun getRecordSummaryStats(): Result<SummaryStatsData> {
        return try {
            // The fixed argument all is the only scope this method requests.
            val response = apiService.getRecordSummaryStats("all")
            if (response.isSuccessful && response.body()?.success == true) {
                val statsData = response.body()?.data
                if (statsData != null) {
                    // 经 JSON 中转转换为 SummaryStatsData
                    val statsJson = gson.toJson(statsData)
                    // Serialising the untyped data and reading it back converts it into
                    // SummaryStatsData; only JSON keys whose names match its fields are carried
                    // over.
                    val summaryStats = gson.fromJson(statsJson, SummaryStatsData::class.java)
                    android.util.Log.d("RecordRepository", "✅ Summary stats loaded: $summaryStats")
                    Result.success(summaryStats)
                } else {
                    Result.failure(Exception("统计数据为空"))
                }
            } else {
                val errorMessage = response.body()?.message ?: "获取统计数据失败"
                android.util.Log.e("RecordRepository", "❌ Failed to load stats: $errorMessage")
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            android.util.Log.e("RecordRepository", "❌ Error loading stats", e)
            // Any exception, including a Gson conversion error from the round trip above, becomes
            // a failure with a stats-loading prefix.
            Result.failure(Exception("获取统计数据失败: ${e.message}"))
        }
    }
}
