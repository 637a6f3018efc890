/*
 * A picked record photo: decoded and re-encoded as WebP with its size, then uploaded through the
 * library client to upload/image, answering the stored image path.
 */
package com.almevio.android.ui.workspace

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.InputStream

internal class MobileRecordImageBody(val bytes: ByteArray, val width: Int, val height: Int)

/** Null when the stream holds no decodable image. */
internal fun InputStream.readRecordImageOrNull(): MobileRecordImageBody? {
    val bitmap = BitmapFactory.decodeStream(this) ?: return null
    val out = ByteArrayOutputStream()
    @Suppress("DEPRECATION")
    bitmap.compress(Bitmap.CompressFormat.WEBP, 85, out)
    return MobileRecordImageBody(out.toByteArray(), bitmap.width, bitmap.height)
}

internal suspend fun MobileLibraryAPI.uploadRecordImage(bytes: ByteArray, width: Int, height: Int, mime: String): String =
    (this as MobileSocialRemote).upload(bytes, mime, true).text("path")
