/*
 * Converts between a list of attached images and the HTML stored for an imprint entry. buildBlocks
 * splits images into single and grid blocks, and the render functions turn those blocks into HTML;
 * findGridContainers and extractGridContainers parse grid containers back out of HTML. Image
 * sources pass through toStorageSrc, which strips a host in front of /uploads/, before they are
 * stored, and through toDisplaySrc, which puts the web origin before root-relative paths, for
 * display. The object holds no mutable state beyond compiled regexes, and the preferred layout
 * mode lives in private SharedPreferences.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min

object MobileImprintGridRules {
    const val PREF_NAME = "mobile_imprint"
    const val LAYOUT_STORAGE_KEY = "timarkin_imprint_image_layout_mode"
    const val MAX_GRID_IMAGES = 6

    private const val DEFAULT_WEB_ORIGIN = "https://studio.example"

    /**
     * Passes null to fromRaw when nothing has been stored yet, so fromRaw decides the default
     * mode.
     */
    fun readPreferredLayoutMode(context: Context): MobileImprintImageLayoutMode =
        MobileImprintImageLayoutMode.fromRaw(
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(LAYOUT_STORAGE_KEY, null)
        )

    fun writePreferredLayoutMode(context: Context, mode: MobileImprintImageLayoutMode) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a read right after this call already sees the new mode.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putString(LAYOUT_STORAGE_KEY, mode.rawValue)
            .apply()
    }

    // ── escapeAttr / unescapeAttr ──

    fun escapeAttr(value: String): String = value
        .replace("&", "")
        .replace("\"", "&quot;")
        .replace("<", "")
        .replace(">", "")

    fun unescapeAttr(value: String): String = value
        .replace("&quot;", "\"")
        .replace("", "<")
        .replace("", ">")
        .replace("", "&")

    // ── src 存储/显示归一化 ──

    fun toStorageSrc(src: String, webOrigin: String = DEFAULT_WEB_ORIGIN): String {
        // Works in two stages: an exact prefix match on the given origin, then removal of any
        // http(s) host directly followed by /uploads/. A host-qualified /uploads/a.png becomes
        // /uploads/a.png, and URLs not pointing at /uploads/ pass through unchanged.
        var s = unescapeAttr(src).trim()
        if (s.isEmpty()) return ""
        val origin = webOrigin.trimEnd(*charArrayOf())
        if (origin.isNotEmpty() && s.startsWith("$origin/uploads/")) return s.removePrefix(origin)
        val httpsMatch = Regex("^https?://[^/\\s]+(?=/uploads/)", RegexOption.IGNORE_CASE).find(s)
        // range.last is the last character of the host, so +1 keeps the leading slash of
        // /uploads/.
        if (httpsMatch != null) s = s.substring(httpsMatch.range.last + 1)
        return s
    }

    fun toDisplaySrc(src: String, webOrigin: String = DEFAULT_WEB_ORIGIN): String {
        var s = unescapeAttr(src).trim()
        if (s.isEmpty()) return ""
        // Absolute http(s) URLs with no whitespace, angle brackets or quotes are returned as they
        // are.
        if (s.matches(Regex("^https?://[^\\s<>\"']+$", RegexOption.IGNORE_CASE))) return s
        val origin = webOrigin.trimEnd(*charArrayOf())
        // Only root-relative paths get the origin; protocol-relative "//" paths and plain relative
        // paths stay untouched.
        if (s.startsWith("/") && !s.startsWith("//") && origin.isNotEmpty()) s = "$origin$s"
        return s
    }

    // ── buildBlocks：按顺序切块，1 张单图，2+ 张上限 6 拼一组 ──

    fun buildBlocks(
        items: List<MobileImprintGridImageItem>,
        mode: MobileImprintImageLayoutMode,
        idFactory: ((Int) -> String)? = null
    ): List<MobileImprintImageBlock> {
        // Trims each item and drops empty sources and those rejected by
        // MobileImprintRules.validImage, keeping input order.
        val list = items.map { MobileImprintGridImageItem(it.src.trim(), it.alt.trim()) }
            .filter { it.src.isNotEmpty() && MobileImprintRules.validImage(it.src) }
        if (list.isEmpty()) return emptyList()
        // STACK mode, or a single surviving image, yields one Single block per image and no grids.
        if (mode == MobileImprintImageLayoutMode.STACK || list.size < 2) {
            return list.map { MobileImprintImageBlock.Single(it) }
        }
        val blocks = ArrayList<MobileImprintImageBlock>()
        var i = 0
        var groupIdx = 0
        while (i < list.size) {
            // Cuts chunks of at most MAX_GRID_IMAGES in order. For example, 8 images give a 6-grid
            // and then a 2-grid, while 7 images give a 6-grid and then a Single for the last one.
            val end = min(list.size, i + MAX_GRID_IMAGES)
            val slice = list.subList(i, end)
            if (slice.size == 1) {
                blocks.add(MobileImprintImageBlock.Single(slice[0]))
            } else {
                // groupIdx counts only grids, so passed-in factories see 0, 1, 2… even when
                // Singles fall between them. The fallback embeds the current time, so ids differ
                // between calls.
                val id = idFactory?.invoke(groupIdx) ?: "${System.currentTimeMillis()}_$groupIdx"
                blocks.add(
                    MobileImprintImageBlock.Grid(
                        MobileImprintGridGroup(id, computeGridColumns(slice.size), slice.toList())
                    )
                )
                groupIdx += 1
            }
            i = end
        }
        return blocks
    }

    /** 2 张或 4 张排两列，其余（3 张及以上）排三列。 */
    fun computeGridColumns(count: Int): Int = if (count <= 2 || count == 4) 2 else 3

    // ── 块 → storage HTML ──

    fun renderGridBlockHtml(
        group: MobileImprintGridGroup,
        webOrigin: String = DEFAULT_WEB_ORIGIN,
        useDisplaySrc: Boolean = false
    ): String {
        // The same escaped id goes on the container and on every img, tying each cell to its grid.
        val id = escapeAttr(group.gridId)
        // Columns are derived from the current item count, so data-cols always matches the cells
        // rendered here.
        val cols = computeGridColumns(group.items.size)
        val cells = group.items.joinToString("") { item ->
            val src = if (useDisplaySrc) toDisplaySrc(item.src, webOrigin) else toStorageSrc(item.src, webOrigin)
            val safeSrc = escapeAttr(src)
            val safeAlt = escapeAttr(item.alt.ifBlank { "" })
            "<div class=\"tm-img-grid-cell\"><img src=\"$safeSrc$safeAlt\" data-tm-grid=\"$id\" data-clickable=\"true\" /></div>"
        }
        // The tm-img-grid class on this opening tag is what gridOpenRegex looks for when the HTML
        // is parsed back.
        return "<div class=\"image-container tm-img-grid\" data-image-container=\"true\" " +
            "data-tm-grid=\"$id\" data-cols=\"$cols\" contenteditable=\"false\">$cells</div>"
    }

    fun renderSingleBlockHtml(
        item: MobileImprintGridImageItem,
        webOrigin: String = DEFAULT_WEB_ORIGIN,
        useDisplaySrc: Boolean = false
    ): String {
        // useDisplaySrc picks origin-prefixed display URLs over storage paths. Escaping happens
        // after normalization, so the stored attribute is escaped exactly once.
        val src = escapeAttr(if (useDisplaySrc) toDisplaySrc(item.src, webOrigin) else toStorageSrc(item.src, webOrigin))
        val alt = escapeAttr(item.alt.ifBlank { "" })
        return "<p><img src=\"$src$alt\" style=\"max-width:100%;border-radius:8px\" /></p>"
    }

    fun renderBlocksToStorageHtml(
        blocks: List<MobileImprintImageBlock>,
        webOrigin: String = DEFAULT_WEB_ORIGIN,
        useDisplaySrc: Boolean = false
    ): String = blocks.joinToString("") { block ->
        when (block) {
            is MobileImprintImageBlock.Single -> renderSingleBlockHtml(block.item, webOrigin, useDisplaySrc)
            is MobileImprintImageBlock.Grid -> {
                // A Grid block with fewer than two items is rendered as a single image, and an
                // empty grid produces an empty string.
                if (block.group.items.size >= 2) renderGridBlockHtml(block.group, webOrigin, useDisplaySrc)
                else block.group.items.firstOrNull()?.let { renderSingleBlockHtml(it, webOrigin, useDisplaySrc) }.orEmpty()
            }
        }
    }

    // ── HTML → 块 ──

    private val gridOpenRegex = Regex(
        "<div\\b[^>]*class\\s*=\\s*[\"'][^\"']*\\btm-img-grid\\b[^\"']*[\"'][^>]*>",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)
    )
    /**
     * Matches both opening and closing div tags so findGridContainers can track nesting depth.
     */
    private val divTagRegex = Regex("<div\\b[^>]*>|</div\\s*>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    private val imgTagRegex = Regex("<img\\b[^>]*>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    private val srcAttrRegex = Regex("", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    /**
     * The \1 backreference makes the closing quote match the opening one, and the lazy group 2
     * holds the value; gidAttrRegex below uses the same shape.
     */
    private val altAttrRegex = Regex("\\balt\\s*=\\s*([\"'])(.*?)\\1", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    private val gidAttrRegex = Regex("\\bdata-tm-grid\\s*=\\s*([\"'])(.*?)\\1", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))

    /** 从头到尾找 .tm-img-grid 容器，按 div 深度配对到闭合标签。 */
    fun findGridContainers(html: String): List<GridContainerMatch> {
        // Cheap early exit before any regex scanning.
        if (!html.contains("tm-img-grid", ignoreCase = true)) return emptyList()
        val out = ArrayList<GridContainerMatch>()
        var searchFrom = 0
        while (searchFrom < html.length) {
            val open = gridOpenRegex.find(html, searchFrom) ?: break
            val openTag = open.value
            // \btm-img-grid\b also matches inside "tm-img-grid-cell", because a hyphen is a word
            // boundary, so cell divs are skipped here.
            if (Regex("\\btm-img-grid-cell\\b", RegexOption.IGNORE_CASE).containsMatchIn(openTag)) {
                searchFrom = open.range.last + 1
                continue
            }
            var pos = open.range.last + 1
            // Depth starts at 1 for the container. Each nested div adds one and each close removes
            // one; for a container with three cells, each cell goes +1 then -1, and the
            // container's own close reaches 0.
            var depth = 1
            // If the closing tag is never found, the container runs to the end of the string.
            var end = html.length
            while (depth > 0 && pos < html.length) {
                val tag = divTagRegex.find(html, pos) ?: break
                if (tag.value.startsWith("</div", ignoreCase = true)) depth -= 1 else depth += 1
                pos = tag.range.last + 1
                if (depth == 0) {
                    end = pos
                    break
                }
            }
            val outerHtml = html.substring(open.range.first, end)
            // A missing or blank data-tm-grid falls back to the number of grids already accepted,
            // such as "0" for the first.
            val gid = gidAttrRegex.find(openTag)?.groupValues?.get(2)?.let { unescapeAttr(it) }?.takeIf { it.isNotBlank() }
                ?: "${out.size}"
            val items = imgTagRegex.findAll(outerHtml).mapNotNull { imgMatch ->
                val tag = imgMatch.value
                val src = srcAttrRegex.find(tag)?.groupValues?.get(2)?.let { unescapeAttr(it) }?.trim().orEmpty()
                // Images that have no usable src or that fail validImage are dropped.
                if (src.isEmpty() || !MobileImprintRules.validImage(src)) return@mapNotNull null
                val alt = altAttrRegex.find(tag)?.groupValues?.get(2)?.let { unescapeAttr(it) }?.takeIf { it.isNotBlank() }.orEmpty()
                // Sources are normalized with the default origin only; this function takes no
                // origin parameter.
                MobileImprintGridImageItem(toStorageSrc(src), alt)
            }.toList()
            // A container with no valid images is not recorded, so extractGridContainers leaves it
            // in the body HTML.
            if (items.isNotEmpty()) {
                out.add(
                    GridContainerMatch(
                        start = open.range.first,
                        end = end,
                        group = MobileImprintGridGroup(gid, computeGridColumns(items.size), items)
                    )
                )
            }
            // Resumes after the closing tag, so grids nested inside a matched container are never
            // reported separately.
            searchFrom = end
        }
        return out
    }

    /**
     * start is inclusive and end is exclusive, both as offsets into the parsed html.
     */
    data class GridContainerMatch(val start: Int, val end: Int, val group: MobileImprintGridGroup)

    /** 从 HTML 中摘出所有网格容器（返回移除网格后的正文 html + 网格组）。 */
    fun extractGridContainers(html: String): Pair<String, List<MobileImprintGridGroup>> {
        /**
         * Matches come back in ascending order and do not overlap, so copying the gaps between
         * them is enough.
         */
        val matches = findGridContainers(html)
        if (matches.isEmpty()) return html to emptyList()
        val out = StringBuilder()
        var cursor = 0
        for (m in matches) {
            // For example, with html "A<grid…/div>B" and a match [1, n), the output is "A" + "B".
            if (m.start > cursor) out.append(html.substring(cursor, m.start))
            cursor = m.end
        }
        if (cursor < html.length) out.append(html.substring(cursor))
        return out.toString() to matches.map { it.group }
    }

    /** 把正文里带站点源的图片 src 归一到相对路径。 */
    fun normalizeStorageImagePaths(html: String, webOrigin: String = DEFAULT_WEB_ORIGIN): String {
        val origin = webOrigin.trimEnd(*charArrayOf())
        var out = html
        // The exact origin is handled first, then any other host before /uploads/. Host text stops
        // at a slash, whitespace or quote, so it cannot run across attributes.
        if (origin.isNotEmpty()) out = out.replace("$origin/uploads/", "/uploads/")
        out = out.replace(Regex("https?://[^/\\s\"']+(?=/uploads/)", RegexOption.IGNORE_CASE), "")
        return out
    }

    // ── 足迹图片 ──

    fun extractTimelinePhotos(
        records: List<TimeRecord>,
        day: String,
        webOrigin: String = DEFAULT_WEB_ORIGIN
    ): List<MobileImprintTimelinePhoto> {
        // Records are matched on the first ten characters of the day string.
        val dayKey = day.take(10)
        val seen = LinkedHashSet<String>()
        val out = ArrayList<MobileImprintTimelinePhoto>()
        // A record's day comes from its parsed timestamp through MobileOverview.day, or else from
        // the first ten characters of the raw startTime.
        val sameDay = records.filter { rec ->
            val ms = MobileOverview.timestamp(rec.startTime)
            (ms?.let { MobileOverview.day(it) } ?: (rec.startTime ?: "").take(10)) == dayKey
        }
        // Unparseable times sort last; sortedBy is stable, so those records keep their input
        // order.
        val ordered = sameDay.sortedBy { MobileOverview.timestamp(it.startTime) ?: Long.MAX_VALUE }
        for (rec in ordered) {
            val ms = MobileOverview.timestamp(rec.startTime)
            val time = ms?.let { SimpleDateFormat("", Locale.US).format(Date(it)) }
                ?: (rec.startTime ?: "").substringAfter("", "").take(5)
            // Every photo of a record shares the same summary, made of up to 28 characters of its
            // trimmed content.
            val summary = rec.content.trim().take(28)
            for (raw in (rec.images ?: emptyList())) {
                val src = toStorageSrc(raw, webOrigin)
                if (src.isEmpty() || !MobileImprintRules.validImage(src)) continue
                // Deduplication is keyed on the storage-form src across all records, so the
                // earliest record keeps a repeated image.
                if (seen.add(src)) out.add(MobileImprintTimelinePhoto(src, time, summary))
            }
        }
        return out
    }
}
