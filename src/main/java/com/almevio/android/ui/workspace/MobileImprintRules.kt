/*
 * Converts imprint bodies between plain text, a small HTML dialect and image URLs, scanning tags
 * with regular expressions rather than an HTML parser. Writers escape text and emit one <p> per
 * line, optionally led by a time span, which moments later splits back into timed entries.
 * validImage gates image URLs both when writing and when reading, and imageURL resolves accepted
 * paths against an http(s) origin.
 */
package com.almevio.android.ui.workspace

import java.net.URI
import java.util.Locale

object MobileImprintRules {
    val levels = listOf(0 to "普通", 3 to "有意义", 2 to "纪念", 1 to "重大")
    val prompts = listOf("发生了什么", "看见了什么", "下一步", "想感谢")

    fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    fun plain(html: String): String {
        // Breaks become newlines before all tags are removed, so paragraphs survive as separate
        // lines.
        val text = html.replace(Regex("<br\\s*/?>|</p>", RegexOption.IGNORE_CASE), "\n").replace(Regex("<[^>]+>"), "")
        // &amp; is decoded last, so "&amp;lt;" yields "&lt;" rather than "<".
        return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&").trim()
    }

    fun simple(html: String) = !html.contains(Regex("<(img|h[1-6]|ul|ol|li|strong|b|em|blockquote|table|video|audio)\\b", RegexOption.IGNORE_CASE))

    // Accepts http(s) URLs with a host and no user info, or site-relative paths (not protocol-relative).
    fun validImage(input: String): Boolean {
        val value = input.trim()
        if (value.contains('\\') || !Regex("^(https?://[^\\s<>\"']+|/(?!/)[^\\s<>\"']+)$", RegexOption.IGNORE_CASE).matches(value)) return false
        // The regex check runs first; a URI syntax error is caught and yields false.
        return runCatching { val uri = URI(value); value.startsWith("/") || !uri.host.isNullOrEmpty() && uri.userInfo == null }.getOrDefault(false)
    }

    fun imageURL(input: String, origin: String): String? {
        if (!validImage(input)) return null
        return runCatching {
            val base = URI(origin)
            require(base.scheme?.lowercase(Locale.ROOT) in listOf("http", "https") && !base.host.isNullOrEmpty())
            base.resolve(input.trim()).toString()
        }.getOrNull()
    }

    /**
     * The backreference makes the closing quote match the opening one; invalid and repeated
     * sources are dropped, first occurrence order kept.
     */
    fun images(html: String): List<String> =
        Regex("<img\\b[^>]*\\bsrc\\s*=\\s*([\"'])(.*?)\\1", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
            .findAll(html).map { it.groupValues[2].replace("&amp;", "&") }.filter(::validImage).distinct().toList()

    fun hasContent(html: String) = plain(html).isNotEmpty() || images(html).isNotEmpty()

    /**
     * Quotes are encoded as well because the value sits inside a double-quoted attribute.
     */
    fun imageHTML(images: List<String>) = images.filter(::validImage).joinToString("") {
        "<p><img src=\"${escape(it).replace("\"", "&quot;")}\" style=\"max-width:100%;border-radius:8px\" /></p>"
    }

    /**
     * Blank lines are dropped, and only the first kept line gets the time prefix.
     */
    fun paragraphs(text: String, time: String = ""): String = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        .mapIndexed { index, line ->
            val prefix = if (index == 0 && time.isNotEmpty()) "<span style=\"color:#9C9AA8\">${escape(time)}</span>　" else ""
            "<p>$prefix${escape(line)}</p>"
        }.joinToString("")

    data class Moment(val time: String, val text: String)

    // Lines without their own time stamp are appended to the previous moment.
    fun moments(html: String): List<Moment> {
        val result = mutableListOf<Moment>()
        val timePattern = Regex("<span[^>]*>\\s*(\\d{1,2}:\\d{2})\\s*</span>", RegexOption.IGNORE_CASE)
        for (block in html.split(Regex("</p>|<br\\s*/?>", RegexOption.IGNORE_CASE))) {
            val time = timePattern.find(block)?.groupValues?.get(1).orEmpty()
            val text = plain(block.replace(timePattern, ""))
            if (text.isEmpty()) continue
            // Untimed text before any timed block still starts a moment, with an empty time.
            if (time.isEmpty() && result.isNotEmpty()) result[result.lastIndex] = result.last().copy(text = result.last().text + "\n" + text)
            else result.add(Moment(time, text))
        }
        return result
    }
}
