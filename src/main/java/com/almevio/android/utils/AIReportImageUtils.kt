/*
 * Renders a markdown-like text report into one tall PNG image and saves it to the device's shared
 * pictures collection. saveAIReportImage calls createBitmap, which first turns each line into a
 * measured element so the bitmap height is known before anything is drawn. A second pass then
 * paints a gradient header, the elements top to bottom, and a footer. saveBitmapToGallery writes
 * the result through MediaStore on Android 10 and later, or into a public Pictures subfolder
 * followed by a media scan on older versions.
 */
package com.almevio.android.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.StaticLayout
import android.text.TextPaint
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AIReportImageUtils {

    /**
     * Double markers are removed before single ones, so "**a**" becomes "a" rather than "*a*".
     * Each pattern is non-greedy, so "*a* and *b*" becomes "a and b" instead of one match spanning
     * both words.
     */
    fun stripInlineMarkdown(text: String): String =
        text.replace(Regex("\\*\\*(.+?)\\*\\*"), "$1")
            .replace(Regex("\\*(.+?)\\*"), "$1")
            .replace(Regex("__(.+?)__"), "$1")
            .replace(Regex("_(.+?)_"), "$1")

    /**
     * Returns false when the save step fails.
     */
    fun saveAIReportImage(context: Context, report: String): Boolean {
        val bitmap = createBitmap(context, report) ?: return false
        return saveBitmapToGallery(context, bitmap)
    }

    /**
     * Works in two passes: measure every line, then size the bitmap and draw. Sizes are given in
     * dp and multiplied by density; at density 3, pad is 60 px, so a 1080 px wide screen leaves
     * 960 px for content.
     */
    private fun createBitmap(context: Context, report: String): Bitmap? {
        val metrics = context.resources.displayMetrics
        val W = metrics.widthPixels
        val d = metrics.density
        val pad = (20 * d).toInt()
        val contentW = W - pad * 2

        val colorAccent = Color.argb(255, 79, 70, 229)
        val colorDark = Color.argb(255, 25, 25, 35)
        val colorGray = Color.argb(255, 60, 60, 80)
        val colorBody = Color.argb(255, 70, 70, 80)
        val colorLight = Color.argb(255, 130, 130, 150)

        // textSize is set in pixels from density alone, so the user's font-scale setting is not
        // applied.
        fun makePaint(color: Int, sizeSp: Float, bold: Boolean = false) = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            this.textSize = sizeSp * d
            this.isFakeBoldText = bold
        }

        val pTitle = makePaint(colorDark, 17f, bold = true)
        val pH1 = makePaint(colorAccent, 15f, bold = true)
        val pH3 = makePaint(colorGray, 14f, bold = true)
        val pBody = makePaint(colorBody, 14f)
        val pNote = makePaint(colorLight, 12f)
        val pBadge = makePaint(colorAccent, 14f, bold = true)
        val bulletIndent = (16 * d).toInt()
        val bulletW = contentW - bulletIndent

        // Each line's height is 1.25 times the font spacing plus 2 px.
        fun makeLayout(text: CharSequence, paint: TextPaint, width: Int): StaticLayout =
            StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
                .setLineSpacing(2f, 1.25f).build()

        // kind picks the drawing branch in the second pass. height already includes the gap below
        // the element, and that is the amount the draw loop advances by.
        data class Elem(val kind: String, val layout: StaticLayout?, val height: Float)

        // The longer fence forms are removed before the bare one, so their language tag is not
        // left behind as a stray body line. Lines are trimmed so that indented markers are still
        // recognised.
        val lines = report
            .replace("```markdown", "", ignoreCase = true)
            .replace("```md", "", ignoreCase = true)
            .replace("```", "")
            .split("\n")
            .map { it.trim() }

        val elements = mutableListOf<Elem>()

        for (raw in lines) {
            when {
                // Matches any line that begins with three dashes or equals signs, including
                // "---text". That text is dropped, and a line is drawn through the middle of a 20
                // dp gap.
                raw.startsWith("---") || raw.startsWith("===") -> {
                    elements.add(Elem("separator", null, 20 * d))
                }

                raw.startsWith("### ") -> {
                    val t = stripInlineMarkdown(raw.removePrefix("### "))
                    // A heading marker with no text produces no element; continue moves on to the
                    // next line.
                    if (t.isBlank()) continue
                    val lay = makeLayout(t, pH3, contentW)
                    elements.add(Elem("h3", lay, lay.height + 10 * d))
                }

                raw.startsWith("## ") -> {
                    val t = stripInlineMarkdown(raw.removePrefix("## "))
                    if (t.isBlank()) continue
                    val lay = makeLayout(t, pH1, contentW)
                    elements.add(Elem("h2", lay, lay.height + 14 * d))
                }

                raw.startsWith("# ") -> {
                    val t = stripInlineMarkdown(raw.removePrefix("# "))
                    if (t.isBlank()) continue
                    val lay = makeLayout(t, pTitle, contentW)
                    elements.add(Elem("h1", lay, lay.height + 18 * d))
                }

                // Only dash and asterisk bullets are recognised; numbered items fall through to
                // the body branch. The layout width is reduced by bulletIndent so wrapped lines
                // stay to the right of the dot.
                raw.startsWith("- ") || raw.startsWith("* ") -> {
                    val pfx = if (raw.startsWith("- ")) "- " else "* "
                    val t = stripInlineMarkdown(raw.removePrefix(pfx))
                    if (t.isBlank()) continue
                    val lay = makeLayout(t, pBody, bulletW)
                    elements.add(Elem("bullet", lay, lay.height + 8 * d))
                }

                // Each blank line adds a 6 dp gap, so runs of blank lines accumulate.
                raw.isBlank() -> {
                    elements.add(Elem("empty", null, 6 * d))
                }

                else -> {
                    val t = stripInlineMarkdown(raw)
                    val lay = makeLayout(t, pBody, contentW)
                    elements.add(Elem("body", lay, lay.height + 8 * d))
                }
            }
        }

        val headerH = (110 * d).toInt()
        val footerH = (68 * d).toInt()
        // Fractional heights are summed as Double and truncated once. Truncating per element would
        // lose up to a pixel each and cut off the last element.
        val bodyH = elements.sumOf { it.height.toDouble() }.toInt() + pad * 2
        val totalH = headerH + bodyH + footerH

        // ARGB_8888 uses 4 bytes per pixel, so a 1080 × 5000 image needs about 21.6 MB; memory
        // grows with report length.
        val bitmap = Bitmap.createBitmap(W, totalH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        canvas.drawColor(Color.WHITE)

        // ── Header gradient ──
        val gradP = Paint(Paint.ANTI_ALIAS_FLAG)
        // The gradient runs diagonally from the top-left to the bottom-right of the header.
        gradP.shader = LinearGradient(
            0f, 0f, W.toFloat(), headerH.toFloat(),
            intArrayOf(
                Color.argb(255, 79, 70, 229),
                Color.argb(255, 124, 58, 237)
            ), null, Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, W.toFloat(), headerH.toFloat(), gradP)

        val pHeadTitle = makePaint(Color.WHITE, 18f, bold = true)
        val pHeadSub = makePaint(Color.argb(200, 255, 255, 255), 13f)
        val titleStr = "✨ AI 数据分析"
        val subStr = "由 替码 · AI 智能生成"
        // Horizontal centring subtracts the measured text width. The y values are baselines at 50%
        // and 76% of the header height.
        canvas.drawText(
            titleStr,
            (W - pHeadTitle.measureText(titleStr)) / 2f,
            headerH * 0.50f, pHeadTitle
        )
        canvas.drawText(
            subStr,
            (W - pHeadSub.measureText(subStr)) / 2f,
            headerH * 0.76f, pHeadSub
        )

        // ── Body ──
        var y = headerH.toFloat() + pad

        val bulletP = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorAccent }
        val linePaint = Paint().apply { color = Color.argb(80, 200, 200, 220); strokeWidth = 1f * d }
        val h2Accent = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colorAccent }

        // y is the top of the current element. Each branch must draw within the height measured in
        // the first pass, or later elements will overlap.
        for (el in elements) {
            when (el.kind) {
                "h1", "h3", "body" -> {
                    // StaticLayout draws at the origin, so the canvas is translated to the
                    // element's position and then restored.
                    canvas.save(); canvas.translate(pad.toFloat(), y)
                    el.layout?.draw(canvas); canvas.restore()
                }

                "h2" -> {
                    val barX = pad.toFloat()
                    // A 3 dp accent bar sits in the left padding, 2 to 5 dp left of the text, and
                    // spans the heading's height.
                    canvas.drawRect(barX - 5 * d, y, barX - 2 * d, y + (el.layout?.height?.toFloat() ?: 0f), h2Accent)
                    canvas.save(); canvas.translate(pad.toFloat(), y)
                    el.layout?.draw(canvas); canvas.restore()
                }

                "bullet" -> {
                    val cx = pad + bulletIndent / 2f
                    // The dot is centred 5 dp above the first line's baseline so it sits level
                    // with the text.
                    val cy = y + (el.layout?.getLineBaseline(0)?.toFloat() ?: (14 * d)) - 5 * d
                    canvas.drawCircle(cx, cy, 3 * d, bulletP)
                    canvas.save(); canvas.translate((pad + bulletIndent).toFloat(), y)
                    el.layout?.draw(canvas); canvas.restore()
                }

                "separator" -> {
                    canvas.drawLine((pad).toFloat(), y + el.height / 2, (W - pad).toFloat(), y + el.height / 2, linePaint)
                }
            }
            // "empty" elements have no branch and only advance y.
            y += el.height
        }

        // ── Footer ──
        val footerY = (headerH + bodyH).toFloat()
        canvas.drawLine(pad.toFloat(), footerY, (W - pad).toFloat(), footerY, linePaint)
        // The footer baseline is 5 dp below the footer's vertical middle.
        val fy = footerY + footerH / 2f + 5 * d
        // The badge width is measured so the note text starts right after it.
        val logoW = pBadge.measureText("替码")
        canvas.drawText("替码", pad.toFloat(), fy, pBadge)
        canvas.drawText(" · reportapp.example", pad + logoW, fy, pNote)
        val date = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date())
        // The date is right-aligned to the padding edge and uses the device locale.
        canvas.drawText(date, W - pad - pNote.measureText(date), fy, pNote)

        return bitmap
    }

    private fun saveBitmapToGallery(context: Context, bitmap: Bitmap): Boolean {
        // The timestamp has one-second resolution.
        val filename = "替码AI分析_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.png"
        try {
            // On Android 10 and later, the insert creates the gallery entry and returns its uri;
            // if it returns null, the method returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val cv = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, filename)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/替码")
                }
                val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
                    ?: return false
                // The elvis operator returns false only when no stream could be opened. PNG is
                // lossless, so the quality value of 95 is ignored.
                context.contentResolver.openOutputStream(uri)?.use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 95, it)
                } ?: return false
            } else {
                // Before Android 10, the file is written directly into the public Pictures folder.
                // The scan makes it visible to gallery apps.
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "替码")
                dir.mkdirs()
                val file = File(dir, filename)
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 95, it) }
                MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace(); return false
        }
    }
}
