/*
 * Renders a fixed-size check-in poster onto a bitmap, then writes that bitmap either to a cache
 * file shared through a FileProvider or into the MediaStore image collection. render fills the
 * upper 1050 pixels with a cropped background and a fading wash, lays text and a stats panel over
 * it, then draws a footer with the bundled code image. Callers render first and hand the bitmap to
 * shareFile or album.
 */
package com.almevio.android.ui.workspace

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileNotFoundException

/** Draws the check-in share poster from bundled assets. */
object MobileCheckinPoster {
    /**
     * Poster size in pixels; every coordinate in render is absolute and assumes these values.
     */
    const val WIDTH = 900
    const val HEIGHT = 1320
    const val MARGIN = 12
    const val CODE_SIZE = 215

    /**
     * Throws IllegalArgumentException unless background is listed in MobileCheckinArt.backgrounds,
     * and IllegalStateException when an asset fails to decode.
     */
    fun render(context: Context, background: String, card: MobileCheckinCard): Bitmap {
        require(background in MobileCheckinArt.backgrounds)
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // One Paint serves every draw, so each step sets its own color, shader or alignment; a
        // leftover setting carries into later draws.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // Scale the background to cover the upper 1050px area, centred.
        context.assets.open("checkin/$background").use { input ->
            val source = BitmapFactory.decodeStream(input) ?: error("背景未能读取")
            try {
                // The larger ratio makes the image cover 900×1050 and the canvas edge crops the
                // rest: a 600×600 source scales by 1.75 to 1050×1050, drawn from x=-75.
                val scale = maxOf(WIDTH / source.width.toFloat(), 1050f / source.height)
                val width = source.width * scale
                val height = source.height * scale
                canvas.drawBitmap(source, null, RectF((WIDTH - width) / 2f, (1050f - height) / 2f, (WIDTH + width) / 2f, (1050f + height) / 2f), paint)
            } finally { source.recycle() }
        }
        // A vertical cream wash, alpha 122 at the top easing to 31 at 1050px, laid over the
        // background.
        paint.shader = LinearGradient(0f, 0f, 0f, 1050f, intArrayOf(
            Color.argb(122, 255, 251, 241), Color.argb(77, 255, 251, 241), Color.argb(31, 255, 251, 241)
        ), floatArrayOf(0f, .6f, 1f), Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, WIDTH.toFloat(), 1050f, paint)
        // Cleared so later fills use paint.color instead of the gradient.
        paint.shader = null

        text(paint, canvas, "替码 Timarkin", 66f, 92f, 32f, "#514a63", bold = true)
        paint.textAlign = Paint.Align.RIGHT
        // Alignment returns to LEFT at once, since every later text call treats x as a left edge.
        text(paint, canvas, "今日打卡", WIDTH - 66f, 92f, 26f, "#514a63"); paint.textAlign = Paint.Align.LEFT
        text(paint, canvas, card.dateText, 66f, 174f, 28f, "#625c65")
        text(paint, canvas, card.time, 56f, 330f, 150f)
        // timeKnown wins over meaning: when it is false the unsynced label shows whatever meaning
        // holds.
        text(paint, canvas, if (!card.timeKnown) "历史时刻未同步" else if (card.meaning == "wake") "起床时间" else "打卡时间", 66f, 383f, 28f, "#625c65")
        text(paint, canvas, "今天，也为自己留一刻", 66f, 456f, 44f, bold = true)
        text(paint, canvas, "把普通的一天，过成自己的节奏。", 66f, 506f, 26f, "#514a58")

        paint.color = Color.argb(235, 255, 252, 246)
        canvas.drawRoundRect(RectF(60f, 810f, WIDTH - 60f, 986f), 28f, 28f, paint)
        // A one-pixel divider at x=450 splits the panel into the two stat columns.
        paint.color = Color.parseColor("#dbd6cf"); canvas.drawRect(450f, 849f, 451f, 944f, paint)
        stat(paint, canvas, card.streak, "连续打卡", 94f); stat(paint, canvas, card.total, "累计打卡", 488f)
        // Solid footer below the 1050px image area.
        paint.color = Color.parseColor("#fffcf6"); canvas.drawRect(0f, 1050f, WIDTH.toFloat(), HEIGHT.toFloat(), paint)
        text(paint, canvas, "替码 Timarkin", 66f, 1121f, 34f, "#514665", bold = true)
        text(paint, canvas, "时间记录 · 待办 · 日记", 66f, 1171f, 25f, "#6c626f")
        text(paint, canvas, "用微信扫码打开替码小程序", 66f, 1211f, 24f, "#6c626f")
        text(paint, canvas, "checkin-app.example", 66f, 1251f, 24f, "#514665")
        text(paint, canvas, if (card.cloud) "统计来自账号云端 · ${card.timezone}" else "旧本机记录，尚未同步", 66f, 1290f, 20f, "#777078")
        context.assets.open("checkin/mini-program-code.jpg").use { input ->
            val qr = BitmapFactory.decodeStream(input) ?: error("二维码未能读取")
            try { paint.color = Color.WHITE; canvas.drawRect(607f, 1065f, 846f, 1304f, paint); canvas.drawBitmap(qr, null, Rect(619, 1077, 834, 1292), paint) } finally { qr.recycle() }
        }
        return bitmap
    }

    private fun text(paint: Paint, canvas: Canvas, value: String, x: Float, y: Float, size: Float, color: String = "#302c35", bold: Boolean = false) {
        paint.color = Color.parseColor(color); paint.textSize = size; paint.typeface = Typeface.create("sans-serif", if (bold) Typeface.BOLD else Typeface.NORMAL)
        canvas.drawText(value, x, y, paint)
    }
    private fun stat(paint: Paint, canvas: Canvas, value: Int, label: String, x: Float) {
        // The 天 x is measured while textSize still holds the number's 66, since arguments run
        // before the next text call changes it.
        text(paint, canvas, value.toString(), x, 900f, 66f, "#514665", true); text(paint, canvas, "天", x + paint.measureText(value.toString()) + 14, 900f, 26f, "#6c626f")
        text(paint, canvas, label, x, 947f, 25f, "#6c626f")
    }
    @Throws(FileNotFoundException::class)
    fun shareFile(context: Context, bitmap: Bitmap): Uri {
        // Each call writes a new timestamped PNG; check throws if compress returns false, and
        // getUriForFile needs a provider registered under this authority.
        val directory = File(context.cacheDir, "checkin-share").apply { mkdirs() }
        val file = File(directory, "Timarkin-${System.currentTimeMillis()}.png")
        file.outputStream().use { check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) }
        return FileProvider.getUriForFile(context, "${context.packageName}.checkin.images", file)
    }
    /**
     * current is checked before insert, after insert and after writing, so an account switch
     * aborts the save; any failure after insert deletes the row and rethrows.
     */
    fun album(context: Context, bitmap: Bitmap, current: () -> Boolean): Uri {
        check(current()) { "账号已切换" }
        // On Q and later the row starts pending under Pictures/Timarkin until IS_PENDING is
        // cleared; older versions set neither field.
        val values = ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "Timarkin-${System.currentTimeMillis()}.png"); put(MediaStore.Images.Media.MIME_TYPE, "image/png"); if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Timarkin"); put(MediaStore.Images.Media.IS_PENDING, 1) } }
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: error("相册暂不可用")
        // A null output stream falls through to error, and IS_PENDING is cleared only after the
        // last account check.
        try { check(current()); context.contentResolver.openOutputStream(uri)?.use { output -> check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) } ?: error("图片暂未保存"); check(current()); if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) context.contentResolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null); return uri }
        catch (error: Exception) { context.contentResolver.delete(uri, null, null); throw error }
    }
}
