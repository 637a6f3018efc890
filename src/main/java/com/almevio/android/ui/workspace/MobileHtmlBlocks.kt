/*
 * Splits rich HTML into display blocks. Grid containers found by MobileImprintGridRules become
 * Grid or single Image blocks, and the stretches between them are cut at each img tag into Html
 * text and Image blocks. Image sources are unescaped, paths starting at the root get the origin
 * prepended, and anything not https is dropped.
 */
package com.almevio.android.ui.workspace

/**
 * 显示侧切分：把 HTML 按 <img> / 网格容器拆成
 * 文本片段（交 Html）、单图（Image）、拼图（Grid）。
 * 相对路径补源站前缀；非 https 的图片地址丢弃。
 */
object MobileHtmlBlocks {
    sealed class Block {
        data class Html(val html: String) : Block()
        data class Image(val src: String) : Block()
        data class Grid(val cols: Int, val images: List<String>) : Block()
    }

    private val img = Regex("<img\\b[^>]*?src=[\"']([^\"']+)[\"'][^>]*>", RegexOption.IGNORE_CASE)

    private fun resolveDisplayUrl(raw: String, origin: String): String? {
        val s = MobileImprintGridRules.unescapeAttr(raw).trim()
        val url = if (s.startsWith("/") && !s.startsWith("//")) origin.trimEnd('/') + s else s
        return url.takeIf { it.startsWith("https://") }
    }

    /** 普通文本段内拆单图；有可见文字才保留为 Html 块（空白/标签间空白丢弃） */
    private fun splitPlainSegment(segment: String, origin: String, out: MutableList<Block>) {
        var i = 0
        for (m in img.findAll(segment)) {
            val text = segment.substring(i, m.range.first)
            if (MobileRichEditorRules.plainText(text).isNotBlank()) out.add(Block.Html(text))
            resolveDisplayUrl(m.groupValues[1], origin)?.let { out.add(Block.Image(it)) }
            i = m.range.last + 1
        }
        val tail = segment.substring(i)
        if (MobileRichEditorRules.plainText(tail).isNotBlank()) out.add(Block.Html(tail))
    }

    fun split(html: String, origin: String): List<Block> {
        val out = mutableListOf<Block>()
        val groups = MobileImprintGridRules.findGridContainers(html)
        if (groups.isEmpty()) {
            splitPlainSegment(html, origin, out)
            return out
        }
        var lastEnd = 0
        for (gm in groups) {
            // lastEnd moves to each container's end, so the text gaps before, between and after
            // the containers are split in order.
            if (gm.start > lastEnd) splitPlainSegment(html.substring(lastEnd, gm.start), origin, out)
            val urls = gm.group.items.mapNotNull { resolveDisplayUrl(it.src, origin) }
            // The column count comes from the URLs that survive filtering. A container with only
            // one usable URL becomes an Image block, and one with none produces no block at all.
            if (urls.size >= 2) out.add(Block.Grid(MobileImprintGridRules.computeGridColumns(urls.size), urls))
            else if (urls.size == 1) out.add(Block.Image(urls[0])) // 单图按普通图片展示
            lastEnd = gm.end
        }
        if (lastEnd < html.length) splitPlainSegment(html.substring(lastEnd), origin, out)
        return out
    }
}
