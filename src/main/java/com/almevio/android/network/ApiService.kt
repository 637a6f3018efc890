/*
 * Declares the app's HTTP API as a Retrofit interface, where each suspend method maps to one
 * relative endpoint. Retrofit builds the request from the @Query, @Path, @Body and @Part
 * arguments, then parses the JSON reply into the declared model type. Callers get a
 * retrofit2.Response, so an HTTP error status comes back as a value to check with isSuccessful,
 * while network failures are thrown. Most replies are wrapped in ApiResponse, but the day-theme
 * reads and writes decode straight into DayTheme, MobileDayName or a map. Several server paths are
 * declared more than once with different body or reply types, so each caller picks the method
 * whose shape it needs.
 */
package com.almevio.android.network

import com.google.gson.JsonObject
import com.almevio.android.data.model.AIVoiceParseResponse
import com.almevio.android.data.model.ApiResponse
import com.almevio.android.data.model.AutoCancelOverdueResponse
import com.almevio.android.data.model.CaptchaResponse
import com.almevio.android.data.model.CreateInboxCategoryRequest
import com.almevio.android.data.model.CreateInboxCategoryResponse
import com.almevio.android.data.model.CreateQuickButtonRequest
import com.almevio.android.data.model.CreateRecordRequest
import com.almevio.android.data.model.CreateTodoRequest
import com.almevio.android.data.model.DailyReview
import com.almevio.android.data.model.DayTheme
import com.almevio.android.data.model.DeleteInboxCategoryResponse
import com.almevio.android.data.model.DeleteTodoResponse
import com.almevio.android.data.model.DeviceTokenRequest
import com.almevio.android.data.model.GetInboxCategoriesResponse
import com.almevio.android.data.model.LoginResponse
import com.almevio.android.data.model.MobileDayName
import com.almevio.android.data.model.NotificationsData
import com.almevio.android.data.model.QuickButton
import com.almevio.android.data.model.QuickButtonsData
import com.almevio.android.data.model.QuickRecordRequest
import com.almevio.android.data.model.RecordWrapper
import com.almevio.android.data.model.RecordsResponse
import com.almevio.android.data.model.ReorderInboxCategoriesRequest
import com.almevio.android.data.model.SubscriptionInfoWrapper
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStats
import com.almevio.android.data.model.UpdateInboxCategoryRequest
import com.almevio.android.data.model.UpdateInboxCategoryResponse
import com.almevio.android.data.model.UpdateQuickButtonRequest
import com.almevio.android.data.model.UpdateRecordRequest
import com.almevio.android.data.model.UpdateTodoRequest
import com.almevio.android.data.model.UploadImageResponse
import com.almevio.android.data.model.User
import com.almevio.android.data.model.UserWrapper
import com.almevio.android.ui.workspace.MobileImprintSummary
import com.almevio.android.ui.workspace.MobileTaskRecordPage
import okhttp3.MultipartBody
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's own path, and Retrofit
 * only accepts a base URL that ends with "/".
 */
interface ApiService {

    // ── Auth ──

    @GET("captcha/generate")
    suspend fun getCaptcha(): Response<ApiResponse<CaptchaResponse>>

    /**
     * login, loginWithCode, completeRegistration and register all decode the same LoginResponse,
     * so a successful reply from any of them is handled the same way.
     */
    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): Response<ApiResponse<LoginResponse>>

    @POST("auth/login-with-code")
    suspend fun loginWithCode(@Body request: LoginWithCodeRequest): Response<ApiResponse<LoginResponse>>

    /**
     * sendLoginCode and forgotPassword take the same SendCodeRequest body, and their reply data is
     * typed Any, so Gson leaves it as generic maps, lists or primitives rather than a model.
     */
    @POST("auth/send-login-code")
    suspend fun sendLoginCode(@Body request: SendCodeRequest): Response<ApiResponse<Any>>

    @POST("auth/forgot-password")
    suspend fun forgotPassword(@Body request: SendCodeRequest): Response<ApiResponse<Any>>

    @POST("auth/pre-register")
    suspend fun preRegister(@Body request: PreRegisterRequest): Response<ApiResponse<Any>>

    @POST("auth/complete-registration")
    suspend fun completeRegistration(@Body request: CompleteRegistrationRequest): Response<ApiResponse<LoginResponse>>

    /**
     * The email travels in the query string, URL-encoded by Retrofit, not in a body.
     */
    @GET("auth/check-email-verification")
    suspend fun checkEmailVerification(@Query("email") email: String): Response<ApiResponse<CheckEmailVerificationResponse>>

    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<ApiResponse<LoginResponse>>

    @GET("auth/me")
    suspend fun getCurrentUser(): Response<ApiResponse<UserWrapper>>

    @DELETE("auth/delete-account")
    suspend fun deleteAccount(): Response<ApiResponse<Any>>

    @PUT("auth/password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): Response<ApiResponse<Any>>

    @Multipart
    @POST("auth/avatar/upload")
    suspend fun uploadAvatar(@Part avatar: MultipartBody.Part): Response<ApiResponse<AvatarUploadResponse>>

    /**
     * updateProfile, updateTimelineOrder and updateCustomTags all PUT to auth/profile and each
     * returns the updated User; the request type alone decides which fields go in the body.
     */
    @PUT("auth/profile")
    suspend fun updateProfile(@Body request: UpdateProfileRequest): Response<ApiResponse<User>>

    @PUT("auth/profile")
    suspend fun updateTimelineOrder(@Body request: UpdateTimelineOrderRequest): Response<ApiResponse<User>>

    @PUT("auth/profile")
    suspend fun updateCustomTags(@Body request: UpdateCustomTagsRequest): Response<ApiResponse<User>>

    // ── Records ──

    @GET("records")
    suspend fun getRecords(
        @Query("startDate") startDate: String? = null,
        @Query("endDate") endDate: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("page") page: Int? = null,
        @Query("overlap") overlap: Boolean? = null
    ): Response<ApiResponse<RecordsResponse>>

    @GET("records/search")
    suspend fun searchRecords(
        @Query("q") q: String? = null,
        @Query("limit") limit: Int? = 2000,
        @Query("dateFrom") dateFrom: String? = null,
        @Query("dateTo") dateTo: String? = null,
        @Query("tags") tags: String? = null,
        @Query("todoId") todoId: Int? = null
    ): Response<ApiResponse<RecordsResponse>>

    @GET("records/search")
    suspend fun taskRecordPage(
        @Query("todoId") todoId: Int,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 100
    ): Response<ApiResponse<MobileTaskRecordPage>>

    /**
     * createRecord and createLinkedRecord send the same CreateRecordRequest to POST records and
     * decode the same RecordWrapper.
     */
    @POST("records")
    suspend fun createRecord(@Body request: CreateRecordRequest): Response<ApiResponse<RecordWrapper>>

    /**
     * The JsonObject becomes the whole body, so only keys the caller put in it are sent;
     * updateRecord hits the same path with a typed UpdateRecordRequest instead.
     */
    @PUT("records/{id}")
    suspend fun updateRecordFields(@Path("id") id: Int, @Body fields: JsonObject): Response<ApiResponse<RecordWrapper>>

    @POST("ai/organize-voice-review")
    suspend fun organizeVoiceReview(@Body request: OrganizeVoiceReviewRequest): Response<ApiResponse<OrganizeVoiceReviewResponse>>

    /**
     * The date string goes into the path as given, URL-encoded, so its format is fixed by the
     * caller; getDailyReview and deleteDailyReview use this same path with GET and DELETE.
     */
    @PUT("daily-reviews/{date}")
    suspend fun saveDailyReview(
        @Path("date") date: String,
        @Body request: SaveReviewRequest
    ): Response<ApiResponse<DailyReview>>

    /**
     * Both ends of the range are path segments rather than query parameters, so neither can be
     * left out.
     */
    @GET("daily-reviews/range/{startDate}/{endDate}")
    suspend fun getDailyReviews(
        @Path("startDate") startDate: String,
        @Path("endDate") endDate: String
    ): Response<ApiResponse<List<DailyReview>>>

    /**
     * Same range path shape as getDailyReviews, but under summaries and decoded into
     * MobileImprintSummary items.
     */
    @GET("daily-reviews/summaries/{startDate}/{endDate}")
    suspend fun getDailyReviewSummaries(
        @Path("startDate") startDate: String,
        @Path("endDate") endDate: String
    ): Response<ApiResponse<List<MobileImprintSummary>>>

    @GET("daily-reviews/statistics")
    suspend fun getDailyReviewStatistics(): Response<ApiResponse<Any>>

    @GET("records/{id}")
    suspend fun getRecordDetail(@Path("id") id: Int): Response<ApiResponse<RecordWrapper>>

    @DELETE("records/{id}")
    suspend fun deleteRecord(@Path("id") id: Int): Response<ApiResponse<Any>>

    @GET("daily-reviews/{date}")
    suspend fun getDailyReview(@Path("date") date: String): Response<ApiResponse<DailyReview>>

    @DELETE("daily-reviews/{date}")
    suspend fun deleteDailyReview(@Path("date") date: String): Response<ApiResponse<Any>>

    @POST("ai/generate-daily-summary")
    suspend fun generateDailySummary(@Body request: GenerateSummaryRequest): Response<ApiResponse<AISummaryResponse>>

    /**
     * As with uploadAvatar, the part must carry its own field name; the reply is decoded as
     * UploadImageResponse.
     */
    @Multipart
    @POST("upload/image")
    suspend fun uploadImage(@Part image: MultipartBody.Part): Response<ApiResponse<UploadImageResponse>>

    @POST("records/import")
    suspend fun batchImportRecords(@Body request: BatchImportRequest): Response<ApiResponse<Any>>

    /**
     * period defaults to "all" when the caller passes nothing, while getTagStatistics calls the
     * same records/statistics path with no period parameter.
     */
    @GET("records/statistics")
    suspend fun getRecordSummaryStats(
        @Query("period") period: String = "all"
    ): Response<ApiResponse<Any>>

    // ── Subscription ──

    @POST("subscription/order")
    suspend fun createSubscriptionOrder(@Body request: CreateOrderRequest): Response<ApiResponse<CreateOrderResponse>>

    @GET("subscription/info")
    suspend fun getSubscriptionInfo(): Response<ApiResponse<SubscriptionInfoWrapper>>

    /**
     * orderNo is a String path segment, URL-encoded by Retrofit.
     */
    /**
     * Reply data is read only for its pricing block.
     */
    @GET("subscription/pricing")
    suspend fun getMobileSubscriptionPricing(): Response<ApiResponse<SubscriptionInfoWrapper>>

    @GET("subscription/order/{orderNo}")
    suspend fun getOrderStatus(@Path("orderNo") orderNo: String): Response<ApiResponse<OrderStatusResponse>>

    // ── Analytics ──

    @GET("records/statistics")
    suspend fun getTagStatistics(): Response<ApiResponse<Any>>

    @POST("analytics/ai-report")
    suspend fun generateAnalyticsAIReport(
        @Body request: AnalyticsAIReportRequest
    ): Response<ApiResponse<AnalyticsAIReportResponse>>

    // ── Todo ──

    @GET("todos")
    suspend fun getTodos(
        @Query("taskDate") taskDate: String? = null,
        @Query("status") status: String? = null,
        @Query("page") page: Int? = null,
        @Query("limit") limit: Int? = null
    ): Response<ApiResponse<List<Todo>>>

    @GET("todos/stats")
    suspend fun getTodoStats(): Response<ApiResponse<TodoStats>>

    @POST("todos")
    suspend fun createTodo(@Body request: CreateTodoRequest): Response<ApiResponse<Todo>>

    @PUT("todos/{id}")
    suspend fun updateTodo(@Path("id") id: Int, @Body request: UpdateTodoRequest): Response<ApiResponse<Todo>>

    @GET("todos/{id}")
    suspend fun getTodo(@Path("id") id: Int): Response<ApiResponse<Todo>>

    /**
     * Same path and body as updateTodoFields: only the keys in fields are written.
     */
    @PUT("todos/{id}")
    suspend fun patchTodo(@Path("id") id: Int, @Body fields: JsonObject): Response<ApiResponse<Todo>>

    @PUT("todos/{id}")
    suspend fun updateTodoFields(@Path("id") id: Int, @Body fields: JsonObject): Response<ApiResponse<Todo>>

    /**
     * The body is not wrapped in ApiResponse and is decoded directly as MobileDayName; setDayTheme
     * PUTs the same path with a DayThemeRequest and decodes a DayTheme.
     */
    @PUT("day-themes/{date}")
    suspend fun setMobileDayName(
        @Path("date") date: String,
        @Body fields: JsonObject
    ): Response<MobileDayName>

    /**
     * Same range path as getDayThemes, but decoded as a map keyed by string with MobileDayName
     * values, whereas getDayThemes expects an ApiResponse holding a list.
     */
    @GET("day-themes/range/{startDate}/{endDate}")
    suspend fun getMobileDayNames(
        @Path("startDate") startDate: String,
        @Path("endDate") endDate: String
    ): Response<Map<String, MobileDayName>>

    /**
     * The map is serialized as a flat JSON object of string keys and string values.
     */
    @PUT("todos/{id}/end-recurrence")
    suspend fun endTodoRecurrence(
        @Path("id") id: Int,
        @Body fields: Map<String, String?>
    ): Response<ApiResponse<Todo>>

    @DELETE("todos/{id}")
    suspend fun deleteTodo(@Path("id") id: Int): Response<ApiResponse<DeleteTodoResponse>>

    /**
     * Decodes a bare DayTheme with no ApiResponse wrapper.
     */
    @GET("day-themes/{date}")
    suspend fun getDayTheme(@Path("date") date: String): Response<DayTheme>

    @GET("day-themes/range/{startDate}/{endDate}")
    suspend fun getDayThemes(
        @Path("startDate") startDate: String,
        @Path("endDate") endDate: String
    ): Response<ApiResponse<List<DayTheme>>>

    @PUT("day-themes/{date}")
    suspend fun setDayTheme(
        @Path("date") date: String,
        @Body theme: DayThemeRequest
    ): Response<DayTheme>

    @POST("notifications/device-token")
    suspend fun uploadDeviceToken(@Body request: DeviceTokenRequest): Response<ApiResponse<Any>>

    @GET("notifications")
    suspend fun getNotifications(): Response<ApiResponse<NotificationsData>>

    @POST("notifications/{id}/read")
    suspend fun markNotificationRead(@Path("id") id: Int): Response<ApiResponse<Any>>

    /**
     * Unlike the GET and PUT on this path, the delete reply is read as an ApiResponse.
     */
    @DELETE("day-themes/{date}")
    suspend fun deleteDayTheme(@Path("date") date: String): Response<ApiResponse<Any>>

    /**
     * The whole map is sent as one JSON object from tag name to colour string; deleteTagColor
     * removes a single entry by name.
     */
    @PUT("users/tag-colors")
    suspend fun updateTagColors(@Body tagColors: Map<String, String>): Response<ApiResponse<Any>>

    @POST("ai/parse-voice")
    suspend fun parseVoiceInput(@Body request: ParseVoiceRequest): Response<ApiResponse<AIVoiceParseResponse>>

    // ── Quick Buttons ──

    @GET("quick-buttons")
    suspend fun getQuickButtons(): Response<ApiResponse<QuickButtonsData>>

    @POST("quick-buttons")
    suspend fun createQuickButton(@Body request: CreateQuickButtonRequest): Response<ApiResponse<QuickButton>>

    @PUT("quick-buttons/{id}")
    suspend fun updateQuickButton(@Path("id") id: Int, @Body request: UpdateQuickButtonRequest): Response<ApiResponse<QuickButton>>

    @DELETE("quick-buttons/{id}")
    suspend fun deleteQuickButton(@Path("id") id: Int): Response<ApiResponse<Any>>

    /**
     * The button id goes in the path, and the reply holds a TimeRecord directly inside ApiResponse
     * rather than the RecordWrapper used by the records endpoints.
     */
    @POST("quick-buttons/{id}/record")
    suspend fun createQuickRecord(@Path("id") id: Int, @Body request: QuickRecordRequest): Response<ApiResponse<TimeRecord>>

    // ── Inbox Categories ──

    @GET("inbox/categories")
    suspend fun getInboxCategories(): Response<ApiResponse<GetInboxCategoriesResponse>>

    @POST("inbox/categories")
    suspend fun createInboxCategory(@Body request: CreateInboxCategoryRequest): Response<ApiResponse<CreateInboxCategoryResponse>>

    @PUT("inbox/categories/{id}")
    suspend fun updateInboxCategory(@Path("id") id: Int, @Body request: UpdateInboxCategoryRequest): Response<ApiResponse<UpdateInboxCategoryResponse>>

    @DELETE("inbox/categories/{id}")
    suspend fun deleteInboxCategory(@Path("id") id: Int): Response<ApiResponse<DeleteInboxCategoryResponse>>

    @POST("inbox/categories/reorder")
    suspend fun reorderInboxCategories(@Body request: ReorderInboxCategoriesRequest): Response<ApiResponse<Any>>

    // ── Utilities ──

    @POST("todos/auto-cancel-overdue")
    suspend fun autoCancelOverdueTodos(): Response<ApiResponse<AutoCancelOverdueResponse>>

    @POST("records")
    suspend fun createLinkedRecord(@Body request: CreateRecordRequest): Response<ApiResponse<RecordWrapper>>

    /**
     * A record linked to the todo over the given span, sent through createLinkedRecord; the
     * times go out as ISO strings with the device's offset.
     */
    suspend fun createTaskRecord(todoId: Int, content: String, fromMs: Long, toMs: Long): Response<ApiResponse<RecordWrapper>> {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
        return createLinkedRecord(CreateRecordRequest(format.format(Date(fromMs)), format.format(Date(toMs)), content, todoId = todoId))
    }

    @PUT("records/{id}")
    suspend fun updateRecord(@Path("id") id: Int, @Body request: UpdateRecordRequest): Response<ApiResponse<RecordWrapper>>

    @GET("users/tags")
    suspend fun getUserTags(): Response<ApiResponse<Any>>

    @POST("users/tags")
    suspend fun saveNewTags(@Body request: SaveTagsRequest): Response<ApiResponse<Any>>

    /**
     * The tag name becomes one path segment and Retrofit URL-encodes it, so names with spaces or
     * non-ASCII characters still reach this path.
     */
    @DELETE("users/tag-colors/{tagName}")
    suspend fun deleteTagColor(@Path("tagName") tagName: String): Response<ApiResponse<Any>>

    @PUT("users/tags/rename")
    suspend fun renameTag(@Body request: RenameTagRequest): Response<ApiResponse<Any>>
}
