/*
 * Callback that shares the current poster bitmap as a PNG through the system chooser and reports
 * failure through the error callback. It does nothing if there is no bitmap, if the engine is not
 * current, or if the check-in is not confirmed.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

internal class ShareBitmap(
        private val state: MobileCloudCheckinState,
        private val context: Context,
        private val bitmap: Bitmap?,
        private val engine: MobileCheckinCloudEngine?,
        private val error: (String?) -> Unit
) : () -> Unit {
        override fun invoke() {
                val image = bitmap ?: return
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
                        error(null)
                } catch (_: Exception) {
                        error("暂时打不开分享，请保存到相册后分享。")
                }
        }
}

internal fun runShare(state: MobileCloudCheckinState, context: Context, bitmap: Bitmap?, engine: MobileCheckinCloudEngine?, onError: (String?) -> Unit) =
        ShareBitmap(state, context, bitmap, engine, onError)()
