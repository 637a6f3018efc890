/*
 * Tags written into a record's text as "#tag": parse splits the text into its title (the text
 * without them) and the tags, normalize cleans a tag list (no "#", no blanks, no repeats).
 */
package com.almevio.android.ui.workspace

import com.almevio.android.utils.TimeParser

object MobileRecordTags {
    private val tagPattern = Regex("#([\\u4e00-\\u9fa5\\w\\-/]+)")

    /**
     * The tags are those written in the text; known (the record's stored tags) does not add any.
     */
    @Suppress("UNUSED_PARAMETER")
    fun parse(text: String, known: List<String> = emptyList()): Pair<String, List<String>> {
        val title = text.replace(tagPattern, " ").replace(Regex("\\s+"), " ").trim()
        return title to TimeParser.extractTags(text)
    }

    fun normalize(tags: List<String>): List<String> =
        tags.map { it.trim().removePrefix("#").trim() }.filter { it.isNotBlank() }.distinct()
}
