/*
 * Prepares an image behind a content URI for upload and returns its bytes with a MIME type. It
 * first reads only the dimensions, then decodes a downsampled bitmap, shrinks it to at most 1920
 * px on the long side, and re-encodes it as JPEG at falling quality until the result fits
 * maxBytes. When the dimensions cannot be read, the raw bytes are read up to the same limit.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.io.InputStream
import kotlin.math.max

private fun String.toHttpUrlSafe() = toHttpUrl()

/**
 * Reads the stream in 8 KiB chunks and throws IllegalStateException as soon as the total would
 * pass limit, so a stream of exactly limit bytes is accepted; the stream is not closed here.
 */
fun InputStream.readBytesBounded(limit: Int): ByteArray {
    val output = java.io.ByteArrayOutputStream()
    val buffer = ByteArray(8192)
    while (true) {
        val read = read(buffer)
        if (read < 0) break
        check(output.size() + read <= limit) { "文件过大" }
        output.write(buffer, 0, read)
    }
    return output.toByteArray()
}

fun compressImageForUpload(context: Context, uri: Uri, maxBytes: Int = 4_500_000): Pair<ByteArray, String> {
    val resolver = context.contentResolver
    val type = resolver.getType(uri).orEmpty()
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // This bounds-only decode consumes the stream, so the stream is opened again below for the
    // real decode.
    resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    if (bounds.outWidth > 0 && bounds.outHeight > 0) {
        var sample = 1
        // Doubles the sample until both sides fit 3840, e.g. 9000×6000 gives 4500 at 2, then 2250
        // at 4, so sample is 4.
        while (max(bounds.outWidth / sample, bounds.outHeight / sample) > 3840) sample *= 2
        val bitmap = resolver.openInputStream(uri)?.use { input ->
            val sampled = BitmapFactory.Options().apply { inSampleSize = sample }
            BitmapFactory.decodeStream(input, null, sampled)
        } ?: error("图片解码失败")
        var source = bitmap
        // Example: a 2250×1500 bitmap gives ratio 1920/2250, so it is scaled to 1920×1280.
        if (max(source.width, source.height) > 1920) {
            val ratio = 1920f / max(source.width, source.height)
            val next = Bitmap.createScaledBitmap(
                source,
                (source.width * ratio).toInt().coerceAtLeast(1),
                (source.height * ratio).toInt().coerceAtLeast(1),
                true
            )
            // createScaledBitmap can hand back the same instance, and that one must stay alive.
            if (next != source) source.recycle()
            source = next
        }
        // The finally block recycles the bitmap on both the return and the error path.
        try {
            for (quality in listOf(84, 75, 65, 52, 40)) {
                val output = java.io.ByteArrayOutputStream()
                source.compress(Bitmap.CompressFormat.JPEG, quality, output)
                val bytes = output.toByteArray()
                if (bytes.size <= maxBytes) return bytes to "image/jpeg"
            }
            error("图片压缩后仍超过限制，请选择较小图片")
        } finally {
            if (!source.isRecycled) source.recycle()
        }
    }
    // Size could not be read: upload the original bytes unchanged.
    val bytes = resolver.openInputStream(uri)?.use { it.readBytesBounded(maxBytes) } ?: error("图片不可用")
    return bytes to type.ifBlank { "image/jpeg" }
}
