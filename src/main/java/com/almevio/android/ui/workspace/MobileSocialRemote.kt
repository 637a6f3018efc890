/*
 * Sends authenticated requests to one HTTPS API, parses their replies, uploads and downloads
 * images, and passes confirmed time records to the calendar mirror. Every network request goes
 * through send. It builds the URL from origin, adds the bearer token and checks the account both
 * before and after the call. The token read at construction into owner is shared by every request.
 * An instance therefore serves only the account that was signed in when it was created.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.almevio.android.data.manager.CalendarMirrorInterceptor
import com.almevio.android.data.manager.CalendarReverseSync
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.network.RetrofitClient
import com.almevio.android.utils.TokenManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.CookieJar
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class MobileSocialRemote(context: Context) : MobileLibraryAPI, MobileSupplementMirror {

    private val tokens = TokenManager(context.applicationContext)
    /**
     * Read once. send compares it with the stored token before the request, inside the IO block
     * and again after the response arrives.
     */
    private val owner = tokens.getToken()
    private val mirror = CalendarReverseSync.get(context.applicationContext)
    /**
     * Redirects, cookies and caching are off, so a reply can only come from the requested URL.
     * callTimeout limits the whole call to 60 seconds.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor(CalendarMirrorInterceptor(context.applicationContext))
        .followRedirects(false)
        .followSslRedirects(false)
        .cookieJar(CookieJar.NO_COOKIES)
        .cache(null)
        .callTimeout(60, TimeUnit.SECONDS)
        .build()
    /**
     * The trailing slash is removed so that adding a path that starts with "/" gives exactly one
     * slash, as in "api" + "/upload/image".
     */
    private val origin = RetrofitClient.baseUrl.trimEnd('/')

    private suspend fun send(
        path: String,
        method: String = "GET",
        body: RequestBody? = null
    ): Pair<ByteArray, String> {
        if (owner.isBlank() || owner != tokens.getToken()) throw IllegalStateException("请先登录")
        // A path with no leading slash, a "//" path that could name another host, or a ".."
        // segment is rejected before any URL is built.
        if (!path.startsWith("/") || path.startsWith("//") || path.contains("..")) {
            throw IllegalArgumentException("请求地址无效")
        }
        val url = origin.plus(path).toHttpUrlSafe()
        val expected = origin.toHttpUrlSafe()
        // A second guard on the built URL: the scheme and the host must equal those of
        // origin's.
        if (url.scheme != expected.scheme || url.host != expected.host) throw IllegalArgumentException("请求地址无效")

        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $owner")
            .header("X-Client-Platform", "android")
            .header("X-Device-Type", "mobile")
            .method(method, body)
            .build()
        return withContext(Dispatchers.IO) {
            // Abort if the signed-in account changed before or during the request.
            if (owner != tokens.getToken()) throw CancellationException("账号已切换")
            // The token is checked again after execute returns, so a response that comes back
            // after an account switch is dropped.
            client.newCall(request).execute().use { response ->
                if (owner != tokens.getToken()) throw CancellationException("账号已切换")
                if (response.isSuccessful) {
                    // The limit passed is 6 * 1024 * 1024 = 6,291,456 bytes. A missing
                    // Content-Type header becomes an empty string.
                    val data = response.body?.byteStream()?.use { it.readBytesBounded(6 * 1024 * 1024) }
                        ?: throw IllegalStateException("服务响应异常")
                    data to (response.header("Content-Type").orEmpty())
                } else {
                    // The token is cleared only if it still belongs to this account, so a late 401
                    // cannot sign out a newly signed-in user.
                    if (response.code == 401 && owner == tokens.getToken()) tokens.clearToken()
                    // The error body is read up to 64 KB. Any read failure becomes null, so the
                    // HTTP status code is still thrown.
                    val payload = runCatching {
                        response.body?.byteStream()?.use { input ->
                            input.readBytesBounded(64 * 1024).toString(Charsets.UTF_8)
                        }
                    }.getOrNull()
                    val (message, detail) = MobileSocialHTTPError.parseServerPayload(payload)
                    throw MobileSocialHTTPError(response.code, message, detail)
                }
            }
        }
    }

    override suspend fun call(path: String, method: String, body: JsonObject?): JsonObject {
        // GET sends no body. Any other method sends the given JSON, or "{}" when body is null.
        val requestBody = if (method == "GET") null else (body ?: JsonObject())
            .toString()
            .toRequestBody("application/json".toMediaType())
        val data = send(path, method, requestBody).first
        return JsonParser().parse(data.toString(Charsets.UTF_8)).asJsonObject
    }

    override suspend fun confirmed(record: JsonObject) {
        // The current token and the mirror session are captured first. Then the account is checked
        // before and after the mirror write.
        val expectedOwner = tokens.getToken()
        val session = mirror.session()
        withContext(Dispatchers.IO) {
            if (expectedOwner.isBlank() || expectedOwner != tokens.getToken()) {
                throw CancellationException("账号已切换")
            }
            mirror.confirmed(listOf(Gson().fromJson(record, TimeRecord::class.java)), session)
            if (expectedOwner != tokens.getToken()) throw CancellationException("账号已切换")
        }
    }

    suspend fun upload(bytes: ByteArray, mime: String, privateFeedback: Boolean): JsonObject {
        if (!MobileSocialRules.validImage(bytes, mime)) {
            throw IllegalArgumentException("每张图片最多5MB，请选择有效图片")
        }
        // Any other MIME type gets a ".jpg" file name, but the part keeps the original MIME type.
        val extension = when (mime) {
            "image/gif" -> "gif"
            "image/png" -> "png"
            "image/webp" -> "webp"
            else -> "jpg"
        }
        // Private feedback and community images use different form fields and endpoints.
        val field = if (privateFeedback) "image" else "images"
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                field,
                "photo.$extension",
                bytes.toRequestBody(mime.toMediaType())
            )
            .build()
        val path = if (privateFeedback) "/upload/image" else "/community/images"
        val payload = MobileLibraryRules.data(
            JsonParser().parse(send(path, "POST", body).first.toString(Charsets.UTF_8)).asJsonObject
        )
        // Private feedback returns only {"path": imagePath}, after mediaPath has been called on
        // it. Community uploads return the first asset, and check throws if its id fails the uuid
        // test.
        return if (privateFeedback) {
            val imagePath = payload.text("imagePath")
            MobileSocialRules.mediaPath(imagePath, true)
            obj("path" to imagePath)
        } else {
            val asset = payload.rows("assets").firstOrNull()
                ?: throw IllegalStateException("图片上传结果未确认")
            check(MobileSocialRules.uuid(asset.text("id")))
            asset
        }
    }

    suspend fun image(value: String, privateFeedback: Boolean): ByteArray {
        val path = MobileSocialRules.mediaPath(value, privateFeedback)
        // This is a GET request with no body. The bytes are returned only if they pass validImage
        // for the response's Content-Type.
        val (data, contentType) = send(path)
        if (!MobileSocialRules.validImage(data, contentType)) {
            throw IllegalStateException("图片不存在或暂不可用")
        }
        return data
    }
}

/*
 * Prepares an image behind a content URI for upload and returns its bytes with a MIME type. It
 * first reads only the dimensions, then decodes a downsampled bitmap, shrinks it to at most 1920
 * px on the long side, and re-encodes it as JPEG at falling quality until the result fits
 * maxBytes. When the dimensions cannot be read, the raw bytes are read up to the same limit.
 */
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
