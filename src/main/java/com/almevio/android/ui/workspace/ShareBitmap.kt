/*
 * Callback that shares the current poster bitmap as a PNG through the system chooser and reports
 * failure in a shared error state. It does nothing if there is no bitmap, if the engine is not
 * current, or if the check-in is not confirmed.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

private class ShareBitmap(
        private val state: MobileCloudCheckinState,
        private val context: Context,
        private val bitmap: MutableState<Bitmap?>,
        private val engine: MobileCheckinCloudEngine?,
        private val error: MutableState<String?>
) : () -> Unit {
        override fun invoke() {
                val image = bitmap.value ?: return
                // isCurrent is called on the nullable engine without a null check, so it must
                // accept a null receiver.
                if (!engine.isCurrent() || !state.confirmed) return
                try {
                        val uri = MobileCheckinPoster.shareFile(context, image)
                        val intent =
                                Intent(Intent.ACTION_SEND)
                                        .setType("image/png")
                                        .putExtra(Intent.EXTRA_STREAM, uri)
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        context.startActivity(Intent.createChooser(intent, "分享打卡卡片"))
                        // A successful launch clears any earlier error.
                        error.value = null
                } catch (_: Exception) {
                        error.value = "暂时打不开分享，请保存到相册后分享。"
                }
        }
}
