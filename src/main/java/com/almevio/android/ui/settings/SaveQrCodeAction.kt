/*
 * Downloads the QR code image and saves it to the gallery inside a coroutine, then reports the
 * outcome through a Compose state string.
 */
package com.almevio.android.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveQrCodeAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val qrcode: String,
    private val saveResult: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Runs in the caller's scope, so cancelling that scope also cancels the download.
        scope.launch {
            val bitmap =
                    com.almevio.android.ui.settings
                            .downloadBitmapFromUrl(context, qrcode)
            // A null bitmap skips the gallery save, so a failed download and a failed save set the
            // same message.
            saveResult.value =
                    if (bitmap != null &&
                                    com.almevio.android.ui.settings.saveQrCodeToGallery(
                                            context,
                                            bitmap
                                    )
                    ) {
                        "✅ 二维码已保存到相册"
                    } else {
                        "❌ 保存失败，请截图保存"
                    }
        }
    }
}
