/*
 * Uploads picked photo URIs one at a time: each is compressed on the IO dispatcher and sent, and
 * the returned path is appended to images. isCaptureInputActive is rechecked around every slow
 * step, so work that outlives the capture session stops or is dropped. Failures go to error, and
 * uploading is cleared on exit.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.almevio.android.utils.TokenManager

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uploadPhotos(
    uris: List<Uri>,
    api: MobileLibraryAPI,
    images: MutableState<List<String>>,
    accountId: String,
    tokenManager: TokenManager,
    activeCreationEpoch: MutableState<Boolean>,
    context: Context,
    error: MutableState<String?>,
    uploading: MutableState<Boolean>
) {
    try {
        // An entry holds at most nine images.
        val remainingImageSlots = (9 - images.value.size).coerceAtLeast(0)
        uris.take(remainingImageSlots).forEach { uri ->
            if (!isCaptureInputActive(accountId, tokenManager, activeCreationEpoch)) return
            val compressedImage = withContext(Dispatchers.IO) { compressImageForUpload(context, uri) }
            if (!isCaptureInputActive(accountId, tokenManager, activeCreationEpoch)) return
            // This throws IllegalStateException, whose message the catch below shows as the error
            // text.
            val mobileApi = api as? MobileSocialRemote
                ?: error("此录入环境不支持上传")
            val result = mobileApi.upload(compressedImage.first, compressedImage.second, true)
            if (isCaptureInputActive(accountId, tokenManager, activeCreationEpoch)) {
                images.value = images.value + (result.text("path"))
            }
        }
    } catch (cause: CancellationException) {
        // Rethrown so cancellation stops the coroutine instead of showing as an upload error.
        throw cause
    } catch (cause: Exception) {
        if (isCaptureInputActive(accountId, tokenManager, activeCreationEpoch)) {
            error.value = cause.message ?: "图片上传失败，已选图片保留。"
        }
    } finally {
        if (isCaptureInputActive(accountId, tokenManager, activeCreationEpoch)) {
            uploading.value = false
        }
    }
}
