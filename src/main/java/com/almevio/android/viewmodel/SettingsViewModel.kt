package com.almevio.android.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.almevio.android.data.model.User
import com.almevio.android.data.repository.AuthRepository
import com.almevio.android.utils.TokenManager

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 设置页面ViewModel
 * 管理用户信息展示和注销、修改昵称、上传头像功能
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val context: Context get() = getApplication<Application>()
    private val authRepository = AuthRepository(context)
    private val tokenManager = TokenManager(context)

    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> = _user.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        // The cached user is shown immediately, with no network call.
        loadUserInfo()
    }

    /**
     * 从本地缓存加载用户信息
     */
    fun loadUserInfo() {
        _user.value = authRepository.getCurrentUser()
    }

    /**
     * 刷新用户信息（和 loadUserInfo 等价）
     */
    fun refreshUserInfo() {
        loadUserInfo()
    }

    /**
     * 从服务器拉取最新用户信息，失败时回退到本地缓存
     * @param onComplete 无论成功与否，结束时回调
     */
    fun refreshUserInfoFromServer(onComplete: () -> Unit = {}) {
        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    authRepository.fetchCurrentUser()
                }
                // A failed Result and a thrown exception both fall back to the cached user.
                // finally guarantees onComplete runs either way.
                result.fold(
                    onSuccess = { user ->
                        _user.value = user
                        Log.d("SettingsVM", "✅ 从服务器刷新用户成功, VIP=${user.actualVIPStatus}")
                    },
                    onFailure = { e ->
                        Log.e("SettingsVM", "❌ 服务器刷新失败，回退本地缓存: ${e.message}")
                        loadUserInfo()
                    }
                )
            } catch (e: Exception) {
                Log.e("SettingsVM", "❌ 刷新异常", e)
                loadUserInfo()
            } finally {
                onComplete()
            }
        }
    }

    fun clearError() {
        _error.value = null
    }

    /**
     * 注销账号
     * @param onSuccess 注销成功回调
     * @param onError 注销失败回调
     */
    fun deleteAccount(onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                withContext(Dispatchers.IO) {
                    authRepository.deleteAccount()
                }.fold(
                    onSuccess = { onSuccess() },
                    onFailure = {
                        onError(it.message ?: "注销失败")
                    }
                )
            } catch (e: Exception) {
                onError("注销失败: ${e.message}")
            } finally {
                // Runs after the success or error callback has returned.
                _isLoading.value = false
            }
        }
    }

    /**
     * 修改昵称
     * @param nickname 新昵称
     * @param onSuccess 修改成功回调
     * @param onError 修改失败回调
     */
    fun updateNickname(nickname: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // A blank name is rejected before any coroutine starts, so isLoading is not touched. Only
        // the trimmed name is sent.
        if (nickname.isBlank()) {
            onError("昵称不能为空")
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            try {
                withContext(Dispatchers.IO) {
                    authRepository.updateProfile(nickname = nickname.trim())
                }.fold(
                    onSuccess = { user ->
                        tokenManager.saveUser(user)
                        _user.value = user
                        onSuccess()
                    },
                    onFailure = {
                        onError(it.message ?: "更新失败")
                    }
                )
            } catch (e: Exception) {
                Log.e("SettingsViewModel", "updateNickname failed", e)
                onError("更新失败: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 上传头像
     * @param uri 图片URI
     * @param onSuccess 上传成功回调
     * @param onError 上传失败回调
     */
    fun uploadAvatar(uri: Uri, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val part = uriToMultipartPart(uri)
                if (part == null) {
                    onError("图片读取失败，请重试")
                    // Returning here still runs the finally block, so isLoading is reset.
                    return@launch
                }
                withContext(Dispatchers.IO) {
                    authRepository.uploadAvatar(part)
                }.fold(
                    onSuccess = { response ->
                        val avatarUrl = response.avatar
                        _user.value?.let { current ->
                            val updated = current.copy(avatar = avatarUrl)
                            // The cache is written before the StateFlow, so a later loadUserInfo
                            // returns the new avatar. If no user is loaded, nothing is cached, but
                            // onSuccess is still called.
                            tokenManager.saveUser(updated)
                            _user.value = updated
                        }
                        onSuccess()
                    },
                    onFailure = {
                        onError(it.message ?: "上传失败")
                    }
                )
            } catch (e: Throwable) {
                Log.e("SettingsViewModel", "uploadAvatar failed", e)
                onError("上传失败: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Runs on IO and turns any failure, including out-of-memory while decoding, into null. The
     * caller reports that as an image read failure.
     */
    private suspend fun uriToMultipartPart(uri: Uri): MultipartBody.Part? = withContext(Dispatchers.IO) {
        try {
            val byteArray = compressImage(uri) ?: return@withContext null
            val requestBody = byteArray.toRequestBody("image/jpeg".toMediaTypeOrNull())
            val fileName = "avatar_${System.currentTimeMillis()}.jpg"
            // The timestamp gives each upload a distinct file name under the "avatar" form field.
            MultipartBody.Part.createFormData("avatar", fileName, requestBody)
        } catch (e: Throwable) {
            Log.e("SettingsViewModel", "uriToMultipartPart failed", e)
            null
        }
    }

    /**
     * 先读取图片尺寸计算采样率，再按采样率解码并压缩为JPEG
     */
    private fun compressImage(uri: Uri): ByteArray? {
        return try {
            // The bounds-only pass decodes no pixels and fills only outWidth/outHeight. If the
            // stream cannot be opened they stay -1 and the sample size falls back to 1.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input, null, options)
            }
            val sampleSize = calculateSampleSize(options.outWidth, options.outHeight, 1080)
            val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            // The stream is opened again because the bounds pass already consumed the first one.
            val bitmap = context.contentResolver.openInputStream(uri)?.use { input ->
                BitmapFactory.decodeStream(input, null, decodeOptions)
            } ?: return null
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
            // The JPEG bytes are already in outputStream, so the bitmap's pixel memory can be
            // released before returning.
            bitmap.recycle()
            outputStream.toByteArray()
        } catch (e: Throwable) {
            Log.e("SettingsViewModel", "compressImage failed", e)
            null
        }
    }

    private fun calculateSampleSize(width: Int, height: Int, maxEdge: Int): Int {
        val maxDim = maxOf(width, height)
        var size = 1
        // Halves the scale while half the longest edge still reaches maxEdge, so the decoded
        // longest edge stays at least maxEdge. For 4000x3000: 2000 ≥ 1080 gives 2, 1000 < 1080
        // stops, decoding to 2000x1500. A missing size (-1) or zero gives 1.
        while (maxDim / (size * 2) >= maxEdge) {
            size *= 2
        }
        return size
    }
}
