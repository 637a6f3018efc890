/*
 * Parses a share-preview JSON response into a Snapshot and draws that snapshot as a poster Bitmap
 * with Canvas. parsePreview sorts a response into Ready, Empty or Failed. render then picks the
 * palette and period, sizes the card with cardHeight and paints layers in a fixed order: paper,
 * header, metric, date pill, a panel with either the bill chart or the footprint, and the footer
 * with a QR image. All drawing uses a 542-wide logical space scaled by SCALE. Footer items are
 * laid out for a 638-high card and shifted down by any extra height. One shared fill Paint is
 * reset before each use by rRect and the circle draws.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.net.URLEncoder
import java.util.Calendar
import java.util.TimeZone

import kotlin.math.max
import kotlin.math.min

/**
 * 时间账单 / 签到海报 —— 手机端原生绘制：
 *  · 解析：parsePreview 把预览接口响应解析为 snapshot。
 *  · 渲染：把 snapshot 用 Bitmap + Canvas 逐层画出（纸面/光晕/波浪/页头/指标/图表/底栏/二维码）。
 *  · 视觉基准：宽 542（POSTER_W），×SCALE=2 高清输出。
 */
object MobileSharePoster {

    /**
     * paintFootprint reads activity one character per day, and a '1' marks that day as active.
     */
    data class Footprint(val period: String, val start: String, val end: String, val activity: String)
    /**
     * id is looked up in categoryLabels for the row label, and percent drives the segment and bar
     * widths.
     */
    data class Row(val id: String, val percent: Int)
    /**
     * A kind of "bill" selects the time-bill layout, and any other kind draws the streak layout
     * with the footprint panel.
     */
    data class Snapshot(
        val kind: String,
        val period: String,
        val palette: String,
        val start: String,
        val end: String,
        val totalMinutes: Int,
        val categories: List<Row>,
        val currentDays: Int,
        val totalDays: Int,
        val footprint: Footprint?,
    )
    /**
     * token is never null, because parsePreview substitutes an empty token when it is missing.
     */
    data class Preview(val token: String, val snapshot: Snapshot)
    /**
     * Failed covers a missing or false success flag or a non-object data/snapshot, while Empty
     * covers data that is absent or JSON null.
     */
    sealed class PreviewResult {
        data class Ready(val preview: Preview) : PreviewResult()
        object Empty : PreviewResult()
        object Failed : PreviewResult()
    }

    /**
     * An unknown key falls back to the first palette ("green").
     */
    fun palette(key: String) = palettes.firstOrNull { it.key == key } ?: palettes[0]
    /**
     * An unknown key falls back to index 2, the entry headed 本周时间账单, so the order of periods
     * matters.
     */
    fun period(key: String) = periods.firstOrNull { it.key == key } ?: periods[2]
    /**
     * Only bill posters grow, by ROW_GAP per category beyond three: 5 categories give 638 + 2 × 39
     * = 716, while streak, null or ≤3 rows give 638.
     */
    fun cardHeight(s: Snapshot?): Int =
        BASE_H + if (s != null && s.kind == "bill") max(0, s.categories.size - 3) * ROW_GAP else 0
    /**
     * An empty start yields an empty label, and the range form is used only when end is non-empty
     * and differs from start; hyphens become dots in either form.
     */
    fun dateText(start: String, end: String): String =
        if (start.isEmpty()) "" else (if (start != end && end.isNotEmpty()) start + "" + end else start).replace('-', '.')
    /**
     * URLEncoder form-encodes spaces as '+', so they are rewritten to %20 for use in a URL.
     */
    fun shareUrl(base: String, id: String) = base.trimEnd(*charArrayOf()) + "" + URLEncoder.encode(id, "UTF-8").replace("+", "%20")

    // ── 预览解析 ─────────
    private fun JsonElement?.str(): String? = if (this != null && isJsonPrimitive) asString else null
    /**
     * Numbers are read as double and truncated, so 12.9 becomes 12; missing, non-primitive or
     * non-numeric values become 0 rather than throwing.
     */
    private fun JsonElement?.int(): Int = try { if (this != null && isJsonPrimitive) asDouble.toInt() else 0 } catch (e: Throwable) { 0 }
    /**
     * Returns null for anything that is not a JSON object, which lets callers chain ?: to a
     * failure result.
     */
    private fun JsonElement?.obj(): JsonObject? = if (this != null && isJsonObject) asJsonObject else null

    /**
     * The order of checks decides the outcome: success first, then data presence (Empty), then
     * data and snapshot shape (Failed); only after that are fields defaulted.
     */
    fun parsePreview(response: JsonObject): PreviewResult {
        val okEl = response["success"]
        // success must be present, a primitive and read as true; anything else is a failure before
        // data is examined.
        if (okEl == null || !okEl.isJsonPrimitive || !okEl.asBoolean) return PreviewResult.Failed
        val dataEl = response["data"]
        // A missing data field and an explicit JSON null both mean "nothing to preview" rather
        // than an error.
        if (dataEl == null || dataEl.isJsonNull) return PreviewResult.Empty
        val obj = dataEl.obj() ?: return PreviewResult.Failed
        val snap = obj["snapshot"].obj() ?: return PreviewResult.Failed
        val tokenStr = obj["token"].str()
        // The whole footprint becomes null when start or activity is missing, while missing period
        // or end only default to empty strings.
        val footprint = snap["footprint"].obj()?.let { f ->
            Footprint(f["period"].str() ?: "", f["start"].str() ?: return@let null,
                f["end"].str() ?: "", f["activity"].str() ?: return@let null)
        }
        // A non-array categories field gives an empty list, and non-object entries are skipped; a
        // missing id becomes "other" and a missing percent becomes 0.
        val categories = (snap["categories"] as? JsonArray)?.mapNotNull {
            it.obj()?.let { c -> Row(c[""].str() ?: "other", c["percent"].int()) }
        } ?: emptyList()
        val snapshot = Snapshot(
            kind = snap["kind"].str() ?: "bill",
            period = snap["period"].str() ?: "",
            palette = snap["palette"].str() ?: "green",
            start = snap["start"].str() ?: "",
            end = snap["end"].str() ?: "",
            totalMinutes = snap["totalMinutes"].int(),
            categories = categories,
            currentDays = snap["currentDays"].int(),
            totalDays = snap["totalDays"].int(),
            footprint = footprint,
        )
        // A missing token still yields Ready, with an empty token.
        return PreviewResult.Ready(Preview(token = tokenStr ?: "", snapshot = snapshot))
    }

    // ── 模型 ────────────────────────────────
    data class Period(val key: String, val label: String, val heading: String, val kicker: String)
    /**
     * period() matches on key and falls back to index 2, so reordering this list changes the
     * default heading and kicker.
     */
    val periods = listOf(
        Period("today", "", "今日时间账单", "DAILY TIME REPORT"),
        Period("yesterday", "", "昨日时间账单", "YESTERDAY’S TIME REPORT"),
        Period("", "", "本周时间账单", "WEEKLY TIME REPORT"),
        Period("month", "", "本月时间账单", "MONTHLY TIME REPORT"),
        Period("year", "", "本年时间账单", "YEARLY TIME REPORT"),
    )
    val kinds = listOf("bill" to "", "streak" to "")
    /**
     * paper holds the two background gradient stops, and wave[0] and wave[1] tint the waves. Each
     * bars entry is a two-colour pair whose first colour is also the row dot, and bars[0][0] is
     * the active footprint colour.
     */
    data class Palette(
        val key: String, val label: String, val swatch: List<String>,
        val ink: String, val muted: String, val accent: String,
        val paper: List<String>, val wave: List<String>, val pill: String,
        val bars: List<List<String>>,
    )
    val palettes = listOf(
        Palette("green", "", listOf("", ""), "", "", "",
            listOf("", ""), listOf("", ""), "",
            listOf(listOf("", ""), listOf("", ""), listOf("", ""))),
        Palette("purple", "", listOf("", ""), "", "", "",
            listOf("", ""), listOf("", ""), "",
            listOf(listOf("", ""), listOf("", ""), listOf("", ""))),
        Palette("beige", "", listOf("", ""), "", "", "",
            listOf("", ""), listOf("", ""), "",
            listOf(listOf("", ""), listOf("", ""), listOf("", ""))),
    )
    /**
     * These are appended after the three palette pairs, so bill segments cycle through 7 colour
     * pairs by row index.
     */
    private val otherBars = listOf(listOf("", ""), listOf("", ""), listOf("", ""), listOf("", ""))
    /**
     * Ids not in this map are shown as their raw id text.
     */
    private val categoryLabels = mapOf(
        "work" to "", "study" to "", "life" to "", "exercise" to "",
        "rest" to "", "leisure" to "", "other" to "",
    )

    /**
     * Logical units: the output bitmap is POSTER_W × SCALE = 1084 pixels wide.
     */
    const val POSTER_W = 542
    /**
     * Panel and footer coordinates below are laid out against this height, and any extra height
     * only shifts them.
     */
    const val BASE_H = 638
    const val ROW_GAP = 39
    const val SCALE = 2

    // ── 画布 ──
    private fun parseHexColor(hex: String): Int = Color.parseColor(hex)

    /** color with alpha (0f-1f), for semi-transparent overlays. */
    private fun rgba(hex: String, a: Float): Int {
        // The alpha fraction is scaled to 0–255 and clamped, so 0.31 gives 79 and values above 1
        // give 255.
        val c = parseHexColor(hex)
        return Color.argb((a * 255).toInt().coerceIn(0, 255), Color.red(c), Color.green(c), Color.blue(c))
    }

    /**
     * Shared across calls: every user resets it first, because a leftover shader or colour from an
     * earlier draw would otherwise leak into the next one.
     */
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The radius is capped at half the smaller side, so a 16-high bar with r = 8 becomes a full
     * pill. A given shader takes precedence over color.
     */
    private fun rRect(cv: Canvas, x: Float, y: Float, w: Float, h: Float, r: Float, color: Int, shader: android.graphics.Shader? = null) {
        fill.reset(); fill.isAntiAlias = true; fill.style = Paint.Style.FILL
        if (shader != null) fill.shader = shader else fill.color = color
        val rad = minOf(r, w / 2, h / 2)
        cv.drawRoundRect(RectF(x, y, x + w, y + h), rad, rad, fill)
    }

    /**
     * Builds a fresh Paint per call, so settings never carry over; bold wins over medium when both
     * are set.
     */
    private fun text(cv: Canvas, s: String, x: Float, y: Float, size: Float, color: String, bold: Boolean = false, align: Paint.Align = Paint.Align.LEFT, medium: Boolean = false) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.textSize = size; p.color = parseHexColor(color); p.textAlign = align
        p.typeface = if (bold) Typeface.create("sans-serif", Typeface.BOLD) else Typeface.create(if (medium) "sans-serif-medium" else "sans-serif", Typeface.NORMAL)
        cv.drawText(s, x, y, p)
    }

    /**
     * The bitmap height comes from cardHeight, so bill rows beyond three lengthen the panel and
     * push the footer down.
     */
    fun render(context: Context, s: Snapshot): Bitmap {
        val p = palette(s.palette)
        val h = cardHeight(s)
        val bmp = Bitmap.createBitmap(POSTER_W * SCALE, h * SCALE, Bitmap.Config.ARGB_8888)
        val cv = Canvas(bmp)
        // From here on all coordinates are logical (542 wide) and doubled into pixels.
        cv.scale(SCALE.toFloat(), SCALE.toFloat())
        // 圆角卡片裁剪 + 整卡背景
        val clip = Path().apply { addRoundRect(RectF(0f, 0f, POSTER_W.toFloat(), h.toFloat()), 25f, 25f, Path.Direction.CW) }
        // Everything drawn afterwards, including the paper, is trimmed to the rounded card corners
        // of radius 25.
        cv.clipPath(clip)
        paintPaper(cv, h, p)

        // logo: 应用图标 Drawable 转 Bitmap 绘制
        var logoBmp: Bitmap? = null
        // The app icon is rasterised at 64×64 and later drawn into a 28×28 rounded clip. Any
        // failure leaves logoBmp null, and the wordmark then moves left to x = 40.
        try {
            val logoRes = context.applicationInfo.icon
            if (logoRes != 0) {
                val dr = context.resources.getDrawable(logoRes, context.theme)
                val lb = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
                val lc = Canvas(lb); dr.setBounds(0, 0, 64, 64); dr.draw(lc)
                logoBmp = lb
            }
        } catch (e: Throwable) { /* 降级为文字 */ }
        if (logoBmp != null) {
            cv.save()
            cv.clipPath(Path().apply { addRoundRect(RectF(40f, 25f, 68f, 53f), 7f, 7f, Path.Direction.CW) })
            cv.drawBitmap(logoBmp, null, RectF(40f, 25f, 68f, 53f), Paint(Paint.FILTER_BITMAP_FLAG))
            cv.restore()
            text(cv, "Acme", 76f, 47f, 22f, p.ink, bold = true)
        } else {
            text(cv, "Acme", 40f, 47f, 22f, p.ink, bold = true)
        }
        val per = period(s.period)
        // Right-aligned at x = 502, which mirrors the 40-unit left margin.
        text(cv, if (s.kind == "bill") per.kicker else "RECORDING STREAK", 502f, 44f, 12f, p.muted, bold = true, align = Paint.Align.RIGHT)
        fill.reset(); fill.isAntiAlias = true; fill.color = parseHexColor(p.accent); cv.drawCircle(47f, 93f, 5.5f, fill)
        text(cv, if (s.kind == "bill") per.heading else "连续记录成就", 64f, 99f, 18f, p.ink, bold = true)
        paintMetric(cv, s, p.ink)
        // Bill posters show the snapshot range, and streaks show the footprint range. When there
        // is no footprint, the pill falls back to the totalDays number.
        val date = if (s.kind == "bill") dateText(s.start, s.end) else s.footprint?.let { dateText(it.start, it.end) } ?: "${s.totalDays}"
        // pill
        val pp = Paint(Paint.ANTI_ALIAS_FLAG); pp.textSize = 16f; pp.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        // The pill width is the text width plus 32 padding, kept between 130 and 444 (POSTER_W −
        // 98).
        val dw = min(POSTER_W - 98f, max(130f, pp.measureText(date) + 32f))
        rRect(cv, 40f, 202f, dw, 29f, 14.5f, parseHexColor(p.pill))
        text(cv, date, 40f + dw / 2, 222f, 16f, p.ink, align = Paint.Align.CENTER, medium = true)
        // panel
        val panelY = 252f; val panelH = h - 638f + 214f
        // Alpha 240 gives near-opaque white, so the paper shows faintly through the panel.
        rRect(cv, 21f, panelY, 500f, panelH, 25f, Color.argb(240, 255, 255, 255))
        if (s.kind == "bill") paintBillChart(cv, s, p) else paintFootprint(cv, s, p)

        // 页脚 y 平移：以固定坐标系（638 基线）+ 底部偏移
        val ft = h - 638f
        cv.save(); cv.translate(0f, ft)
        // footer
        text(cv, "", 50f, 524f, 21f, p.ink, bold = true)
        text(cv, "做时间的朋友，让每一天都值得被记住", 50f, 550f, 14f, "")
        // 域名标签
        rRect(cv, 50f, 563f, 122f, 24f, 12f, parseHexColor(p.pill))
        text(cv, "acme.example", 111f, 580f, 13f, p.ink, align = Paint.Align.CENTER, medium = true)
        // 二维码
        rRect(cv, 406f, 495f, 91f, 91f, 11f, Color.WHITE)
        var qr: Bitmap? = null
        // A missing asset or an undecodable image leaves qr null, and a text label is drawn
        // instead.
        try { context.assets.open("checkin/mini-program-code.jpg").use { qr = BitmapFactory.decodeStream(it) } } catch (e: Throwable) { /* 降级为文字 */ }
        if (qr != null) {
            // The 81×81 image sits inside the 91×91 white tile with a 5-unit margin on each side.
            cv.drawBitmap(qr!!, null, RectF(411f, 500f, 492f, 581f), Paint(Paint.FILTER_BITMAP_FLAG))
        } else {
            text(cv, "Acme", 451f, 545f, 13f, p.ink, bold = true, align = Paint.Align.CENTER)
        }
        // This pops only the footer translate, while the card clip from the start stays in force.
        cv.restore()
        return bmp
    }

    /**
     * Paints only the background layers, and render draws everything else on top of them.
     */
    private fun paintPaper(cv: Canvas, h: Int, pal: Palette) {
        // 纸面渐变
        val bgP = Paint(Paint.ANTI_ALIAS_FLAG)
        bgP.shader = android.graphics.LinearGradient(0f, 0f, POSTER_W.toFloat(), h.toFloat(), parseHexColor(pal.paper[0]), parseHexColor(pal.paper[1]), Shader.TileMode.CLAMP)
        cv.drawRect(0f, 0f, POSTER_W.toFloat(), h.toFloat(), bgP)
        // 光晕（scale + radial）
        cv.save()
        cv.translate(146f, 148f)
        cv.scale(280f, 245f)
        val radP = Paint(Paint.ANTI_ALIAS_FLAG)
        radP.shader = android.graphics.RadialGradient(0f, 0f, 1f, Color.argb(158, 255, 255, 255), Color.argb(0, 255, 255, 255), Shader.TileMode.CLAMP)
        cv.drawRect(-1f, -1f, 1f, 1f, radP)
        cv.restore()
        // 波浪1（渐变填充）
        val p1 = Paint(Paint.ANTI_ALIAS_FLAG)
        // The gradient runs vertically over y 59–269, the same band the first wave path spans.
        p1.shader = android.graphics.LinearGradient(0f, 59f, 0f, 269f, rgba(pal.wave[1], 0.31f), rgba(pal.wave[0], 0.07f), Shader.TileMode.CLAMP)
        val path1 = Path()
        path1.moveTo(542f, 59f)
        path1.cubicTo(474f, 77f, 443f, 117f, 416f, 171f)
        path1.cubicTo(389f, 225f, 352f, 238f, 301f, 269f)
        path1.lineTo(542f, 269f)
        path1.close()
        cv.drawPath(path1, p1)
        // 波浪2（纯色半透）
        val p2 = Paint(Paint.ANTI_ALIAS_FLAG)
        p2.shader = null
        p2.color = rgba(pal.wave[1], 0.23f)
        val path2 = Path()
        path2.moveTo(542f, 145f)
        path2.cubicTo(467f, 149f, 431f, 186f, 383f, 226f)
        path2.cubicTo(335f, 266f, 295f, 274f, 244f, 295f)
        path2.lineTo(542f, 390f)
        path2.close()
        cv.drawPath(path2, p2)
        // 底部波浪
        val footPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        footPaint.color = rgba(pal.wave[1], 0.39f)
        // The bottom waves use the same shift as the footer so they stay under it on taller cards.
        val ft = h - 638f
        cv.save()
        cv.translate(0f, ft)
        val bf = Path()
        bf.moveTo(0f, 595f)
        bf.cubicTo(69f, 582f, 116f, 617f, 200f, 635f)
        bf.cubicTo(312f, 655f, 392f, 612f, 542f, 552f)
        bf.lineTo(542f, 638f)
        bf.lineTo(0f, 638f)
        bf.close()
        cv.drawPath(bf, footPaint)
        footPaint.color = rgba(pal.wave[0], 0.65f)
        val bf2 = Path()
        bf2.moveTo(164f, 638f)
        bf2.cubicTo(238f, 574f, 322f, 620f, 391f, 621f)
        bf2.cubicTo(454f, 621f, 508f, 591f, 542f, 590f)
        bf2.lineTo(542f, 638f)
        bf2.close()
        cv.drawPath(bf2, footPaint)
        cv.restore()
    }

    /**
     * Bill posters show hours and minutes (135 minutes → "2" and "15"), and streaks show
     * currentDays.
     */
    private fun paintMetric(cv: Canvas, s: Snapshot, ink: String) {
        // metric 行（使用 Paint 测量缩放）
        data class Num(val value: String, val unit: String)
        val nums = if (s.kind == "bill") listOf(Num("${s.totalMinutes / 60}", ""), Num("${s.totalMinutes % 60}", "")) else
            listOf(Num("${s.currentDays}", ""))
        // 计算总宽
        val numP = Paint(Paint.ANTI_ALIAS_FLAG); numP.textSize = 74f; numP.typeface = Typeface.create("sans-serif", Typeface.BOLD); numP.color = parseHexColor(ink)
        val unitP = Paint(Paint.ANTI_ALIAS_FLAG); unitP.textSize = 28f; unitP.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL); unitP.color = parseHexColor(ink)
        val metrics = nums.map { n -> Pair(numP.measureText(n.value), unitP.measureText(n.unit)) }
        // Each group is number width + 8 + unit width, with 20 between groups.
        val total = metrics.sumOf { (nv, uv) -> (nv + 8 + uv).toDouble() }.toFloat() + (nums.size - 1) * 20
        cv.save()
        cv.translate(40f, 0f)
        // When the total exceeds 462 units, the row is squeezed horizontally by 462/total, and
        // max(1, total) keeps the division away from zero.
        cv.scale(min(1f, 462f / max(1f, total)), 1f)
        var x = 0f
        for ((i, n) in nums.withIndex()) {
            cv.drawText(n.value, x, 186f, numP)
            // The unit baseline sits 10 units above the number baseline at 186.
            cv.drawText(n.unit, x + metrics[i].first + 8, 176f, unitP)
            x += metrics[i].first + 8 + metrics[i].second + 20
        }
        cv.restore()
    }

    /**
     * Both the progress segments and the row dots pick colours by row index modulo bars.size, so
     * they match.
     */
    private fun paintBillChart(cv: Canvas, s: Snapshot, pal: Palette) {
        val bars = pal.bars + otherBars
        val cats = s.categories
        // Segment widths are shares of the actual percent sum, and a non-positive sum falls back
        // to 100.
        val total = cats.sumOf { it.percent }.let { if (it > 0) it else 100 }
        text(cv, "", 50f, 286f, 16f, "", bold = true)
        text(cv, "${cats.size}", 498f, 286f, 15f, "", align = Paint.Align.RIGHT)
        // progress track
        cv.save()
        val progClip = Path().apply { addRoundRect(RectF(50f, 306f, 498f, 322f), 8f, 8f, Path.Direction.CW) }
        cv.clipPath(progClip)
        rRect(cv, 50f, 306f, 448f, 16f, 0f, parseHexColor(""))
        var x = 50f
        cats.forEachIndexed { index, row ->
            if (row.percent <= 0) return@forEachIndexed
            // For percents 50, 30 and 20, the segments are 224, 134.4 and 89.6 units of the 448
            // track.
            val w = row.percent * 448f / total
            val c = bars[index % bars.size]
            val sp = android.graphics.LinearGradient(x, 0f, x + w, 0f, rgba(c[0], if (index == 0) 1f else if (index == 1) 0.6f else 0.7f), parseHexColor(c[1]), Shader.TileMode.CLAMP)
            // Each segment is drawn 2 units wider to hide seams, and the track clip trims the
            // overhang at the right end.
            rRect(cv, x, 306f, w + 2, 16f, 8f, 0, sp)
            x += w
        }
        cv.restore()

        // bar rows
        cats.forEachIndexed { i, row ->
            val y = 352f + i * ROW_GAP
            val key = bars[i % bars.size][0]
            fill.reset(); fill.isAntiAlias = true; fill.color = parseHexColor(key)
            cv.drawCircle(56f, y, 6f, fill)
            text(cv, categoryLabels[row.id] ?: row.id.ifBlank { "" }, 75f, y + 6f, 18f, "", medium = true)
            rRect(cv, 152f, y - 6f, 279f, 13f, 6.5f, parseHexColor(""))
            // Row bars scale against 100 rather than the sum, and the 10-unit minimum keeps small
            // percents visible.
            if (row.percent > 0) rRect(cv, 152f, y - 6f, max(10f, row.percent * 279f / 100f), 13f, 6.5f, parseHexColor(key))
            text(cv, "${row.percent}%", 497f, y + 6f, 18f, pal.ink, bold = true, align = Paint.Align.RIGHT)
        }
    }

    /**
     * Shows the footprint grid that matches fp.period when footprint data has a start, and
     * otherwise only the day total.
     */
    private fun paintFootprint(cv: Canvas, s: Snapshot, pal: Palette) {
        text(cv, "", 50f, 286f, 16f, "", bold = true)
        val active = parseHexColor(pal.bars[0][0])
        val empty = parseHexColor("")
        val fp = s.footprint
        if (fp != null && fp.start.isNotEmpty()) {
            // The period label is added only when fp.period matches a known period key.
            text(cv, "${if (periods.any { it.key == fp.period }) period(fp.period).label else ""} ${s.totalDays}", 498f, 286f, 15f, "", align = Paint.Align.RIGHT)
            val parts = fp.start.split(*charArrayOf()).mapNotNull { it.toIntOrNull() }
            // Missing or unparsable parts default to year 1970 and month 1.
            val year = parts.getOrElse(0) { 1970 }
            val month = parts.getOrElse(1) { 1 }
            when (fp.period) {
                "year" -> {
                    var offset = 0
                    for (m in 1..12) {
                        // Month lengths come from a UTC calendar, so in a leap year February
                        // covers 29 characters and later months' offsets shift by one.
                        val dim = Calendar.getInstance(TimeZone.getTimeZone("UTC")).let { cal -> cal.clear(); cal.set(year, m - 1, 1); cal.getActualMaximum(Calendar.DAY_OF_MONTH) }
                        // Each month tile shows how many '1' days fall within its slice of
                        // activity.
                        val count = (0 until dim).count { fp.activity.getOrNull(offset + it) == '1' }
                        offset += dim
                        // There are 6 tiles per row at a 76-unit stride, across 2 rows 53 units
                        // apart.
                        val x = 50f + ((m - 1) % 6) * 76f
                        val y = 310f + ((m - 1) / 6) * 53f
                        rRect(cv, x, y, 66f, 44f, 8f, if (count > 0) parseHexColor(pal.pill) else empty)
                        text(cv, "$m", x + 33, y + 17, 12f, pal.ink, align = Paint.Align.CENTER, medium = true)
                        text(cv, if (count > 0) "$count" else "", x + 33, y + 35, 14f, if (count > 0) pal.ink else "", true, Paint.Align.CENTER)
                    }
                }
                "month" -> {
                    val dim = Calendar.getInstance(TimeZone.getTimeZone("UTC")).let { cal -> cal.clear(); cal.set(year, month - 1, 1); cal.getActualMaximum(Calendar.DAY_OF_MONTH) }
                    for (d in 0 until dim) {
                        val x = 50f + (d % 10) * 44f
                        // There are 10 cells per row: day index 23 lands at column 3, row 2,
                        // giving x = 182 and y = 373.
                        val y = 311f + (d / 10) * 31f
                        val filled = fp.activity.getOrNull(d) == '1'
                        rRect(cv, x, y, 32f, 24f, 8f, if (filled) active else empty)
                    }
                }
                else -> {
                    // One period draws seven labelled cells. Any other period draws a single cell
                    // labelled with the number in start's last two characters, or 1 when that is
                    // not numeric.
                    val labels = if (fp.period == "") listOf("", "", "", "", "", "", "") else {
                        val day = fp.start.takeLast(2).toIntOrNull() ?: 1
                        listOf("$day")
                    }
                    labels.forEachIndexed { i, label ->
                        val x = 50f + i * 66f
                        // Cell i is active when character i of activity is '1', and a shorter
                        // activity leaves the remaining cells empty.
                        val filled = fp.activity.getOrNull(i) == '1'
                        rRect(cv, x, 311f, 48f, 48f, 8f, if (filled) active else empty)
                        text(cv, label, x + 24, 341f, 15f, if (filled) "" else "", align = Paint.Align.CENTER, medium = true)
                    }
                }
            }
        } else {
            // With no footprint or an empty start, only the totalDays count is drawn.
            text(cv, "${s.totalDays}", 50f, 354f, 22f, pal.ink, bold = true)
        }
        text(cv, "每一次记录，都是在认真对待自己的时间。", 50f, 442f, 15f, pal.muted)
    }
}
