/*
 * Fetches a bitmap for the qrcode URL, saves it to the gallery, and writes a success or failure
 * message into saveResult for the UI to show.
 */
package com.almevio.android.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun saveQrCode(context: Context, qrcode: String, saveResult: MutableState<String>) {
    val bitmap = downloadBitmapFromUrl(context, qrcode)
    // A null bitmap short-circuits the check, so the gallery save is never attempted.
    val success = bitmap != null && saveQrCodeToGallery(context, bitmap)
    saveResult.value = if (success) "✅ 二维码已保存到相册" else "❌ 保存失败，请截图保存"
}
