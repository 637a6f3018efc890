/*
 * Account calls of ApiService (captcha, login, registration, code login, password reset, current
 * user, profile, avatar, account deletion), each returned as a Result. A sign-in saves the token
 * and user through TokenManager and records the account in AccountManager, as the WeChat sign-in
 * does; the cached user is kept current after each user reply.
 */
package com.almevio.android.data.repository

import android.content.Context
import com.almevio.android.data.model.ApiResponse
import com.almevio.android.data.model.CaptchaResponse
import com.almevio.android.data.model.LoginResponse
import com.almevio.android.data.model.User
import com.almevio.android.network.ApiService
import com.almevio.android.network.AvatarUploadResponse
import com.almevio.android.network.CompleteRegistrationRequest
import com.almevio.android.network.CustomTagsSettings
import com.almevio.android.network.LoginRequest
import com.almevio.android.network.LoginWithCodeRequest
import com.almevio.android.network.PreRegisterRequest
import com.almevio.android.network.RetrofitClient
import com.almevio.android.network.SendCodeRequest
import com.almevio.android.network.TimelineOrderSettings
import com.almevio.android.network.UpdateCustomTagsRequest
import com.almevio.android.network.UpdateProfileRequest
import com.almevio.android.network.UpdateTimelineOrderRequest
import com.almevio.android.utils.AccountManager
import com.almevio.android.utils.TokenManager
import okhttp3.MultipartBody
import retrofit2.Response

/**
 * Each instance builds its own ApiService and TokenManager from the given context. The context is
 * also passed to AccountManager when a session is saved.
 */
class AuthRepository(private val context: Context) {
    /**
     * The service comes from RetrofitClient's Retrofit for this context; every request below goes
     * through it and then through call.
     */
    private val apiService: ApiService = RetrofitClient.getRetrofit(context).create(ApiService::class.java)
    private val tokenManager = TokenManager(context)

    /**
     * Answers from stored state alone; no request is made.
     */
    fun isLoggedIn(): Boolean = tokenManager.isLoggedIn()

    /** The cached user, without a request. */
    fun getCurrentUser(): User? = tokenManager.getUser()

    /**
     * The reply needs data, so a success with no data becomes a failure carrying the fallback
     * text.
     */
    suspend fun getCaptcha(): Result<CaptchaResponse> = call("获取验证码失败") { apiService.getCaptcha() }

    /**
     * saveSession runs only on success. A failed login leaves the stored token, user and account
     * list as they were.
     */
    suspend fun login(email: String, password: String, captchaId: String, captchaAnswer: String): Result<LoginResponse> =
        call("登录失败") { apiService.login(LoginRequest(email, password, captchaId, captchaAnswer)) }.onSuccess(::saveSession)

    /**
     * requireData = false lets a success without data through, so the Result then holds null.
     */
    suspend fun sendLoginCode(email: String): Result<Any?> =
        call("发送验证码失败", requireData = false) { apiService.sendLoginCode(SendCodeRequest(email)) }

    suspend fun loginWithCode(email: String, code: String): Result<LoginResponse> =
        call("登录失败") { apiService.loginWithCode(LoginWithCodeRequest(email, code)) }.onSuccess(::saveSession)

    suspend fun sendPasswordResetEmail(email: String): Result<Any?> =
        call("发送重置邮件失败", requireData = false) { apiService.forgotPassword(SendCodeRequest(email)) }

    suspend fun preRegister(email: String): Result<Any?> =
        call("发送验证邮件失败", requireData = false) { apiService.preRegister(PreRegisterRequest(email)) }

    /**
     * Only the emailVerified flag of the reply is kept.
     */
    suspend fun checkEmailVerification(email: String): Result<Boolean> =
        call("检查验证状态失败") { apiService.checkEmailVerification(email) }.map { it.emailVerified }

    suspend fun completeRegistration(
        email: String,
        nickname: String,
        password: String,
        captchaId: String,
        captchaAnswer: String
    ): Result<LoginResponse> = call("注册失败") {
        // Like login, a successful registration is saved as the current session at once.
        apiService.completeRegistration(CompleteRegistrationRequest(email, nickname, password, captchaId, captchaAnswer))
    }.onSuccess(::saveSession)

    /** GET auth/me; the user is cached for the next start. */
    suspend fun fetchCurrentUser(): Result<User> =
        call("获取用户信息失败") { apiService.getCurrentUser() }.map { it.user }.onSuccess(tokenManager::saveUser)

    /**
     * Null arguments go into the request as they are. The cached user is replaced by the one the
     * server returns.
     */
    suspend fun updateProfile(nickname: String? = null, avatar: String? = null): Result<User> =
        call("保存失败") { apiService.updateProfile(UpdateProfileRequest(nickname, avatar)) }.onSuccess(tokenManager::saveUser)

    /**
     * The reply's user may be null; the cache is only updated when it is present.
     */
    suspend fun uploadAvatar(part: MultipartBody.Part): Result<AvatarUploadResponse> =
        call("上传头像失败") { apiService.uploadAvatar(part) }.onSuccess { it.user?.let(tokenManager::saveUser) }

    suspend fun deleteAccount(): Result<Any?> = call("注销失败", requireData = false) { apiService.deleteAccount() }

    /**
     * The reply is a full user, so it replaces the cached one, settings included.
     */
    suspend fun saveTimelineReversed(reversed: Boolean): Result<User> =
        call("保存失败") { apiService.updateTimelineOrder(UpdateTimelineOrderRequest(TimelineOrderSettings(reversed))) }
            .onSuccess(tokenManager::saveUser)

    /**
     * Adds the tags the user's custom tags don't hold yet to them; returns how many were new (0
     * when none were or the request failed).
     */
    suspend fun saveNewTags(tags: List<String>): Int {
        // The cached user comes first; a request is made only when nothing is cached. If that
        // request fails too, nothing is saved and 0 is returned.
        val user = getCurrentUser() ?: fetchCurrentUser().getOrNull() ?: return 0
        val known = user.settings?.customTags.orEmpty()
        // Names are trimmed, blanks dropped and duplicates removed. Example: [" a", "b", "a", ""]
        // with known [b] gives added [a].
        val added = tags.map { it.trim() }.filter { it.isNotEmpty() && it !in known }.distinct()
        if (added.isEmpty()) return 0
        // The request sends the whole list, known + added, and carries archivedTags over unchanged
        // so they are not lost.
        val request = UpdateCustomTagsRequest(CustomTagsSettings(known + added, user.settings?.archivedTags))
        // The count reported is the number of new names, counted only once the server accepted the
        // list.
        return call("保存标签失败") { apiService.updateCustomTags(request) }
            .onSuccess(tokenManager::saveUser)
            .fold(onSuccess = { added.size }, onFailure = { 0 })
    }

    /**
     * The user and token are stored before AccountManager records the account.
     */
    private fun saveSession(response: LoginResponse) {
        tokenManager.saveUser(response.user)
        tokenManager.saveToken(response.token)
        AccountManager.saveCurrentAccount(context)
    }

    /**
     * Runs one request; a failure carries the server's message (from the envelope, also on an
     * error status), else [fallback].
     */
    private suspend fun <T> call(
        fallback: String,
        requireData: Boolean = true,
        request: suspend () -> Response<ApiResponse<T>>
    ): Result<T> = try {
        // The request lambda runs inside the try, so network and I/O errors land in the catch
        // below.
        val response = request()
        val body = response.body()
        // Success needs all of these: a 2xx status, a body, success true, and data unless
        // requireData is false. Example: a 200 reply with success true and null data fails when
        // requireData is true.
        if (response.isSuccessful && body != null && body.success && (body.data != null || !requireData)) {
            @Suppress("UNCHECKED_CAST")
            Result.success(body.data as T)
        } else {
            // An error status gives no body(), so the error body is parsed as an ApiResponse. If
            // it is not valid JSON, the parse yields null and the fallback text is used.
            val error = body ?: response.errorBody()?.string()?.let {
                runCatching { RetrofitClient.getGson().fromJson(it, ApiResponse::class.java) }.getOrNull()
            }
            // The message field comes first, then the error field, then the fallback text.
            Result.failure(Exception(error?.message ?: error?.error ?: fallback))
        }
    } catch (e: Exception) {
        // Thrown exceptions become failures prefixed with "网络错误: ", and the original exception is
        // kept as the cause.
        Result.failure(Exception("网络错误: ${e.message}", e))
    }
}
