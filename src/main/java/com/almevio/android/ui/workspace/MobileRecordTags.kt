/*
 * Tags written into record text as #tag, read with the task tag rules: parse gives the text
 * without its tags and the tags found, normalize trims and de-duplicates a tag list.
 */
package com.almevio.android.ui.workspace

object MobileRecordTags {
    fun parse(text: String, known: List<String> = emptyList()): Pair<String, List<String>> =
        MobileTaskTagRules.parse(text, known).let { it.title to it.tags }

    fun normalize(tags: List<String>): List<String> = MobileTaskTagRules.normalize(tags)
}
