/*
 * Parses task text into a title and a list of `#` tags, suggests known tags while one is being
 * typed, checks tag selections and sorts a tag library. Tags are slash-separated paths.
 * `normalize` (trim, drop blanks, drop later duplicates) runs on nearly every input and output.
 * `parse` removes known tags first, so tags containing spaces survive, then reads the remaining
 * `#word` tokens.
 */
package com.almevio.android.ui.workspace

import java.math.BigInteger
import java.text.Collator
import java.util.Locale

object MobileTaskTagRules {

    data class Parsed(
        val title: String,
        val tags: List<String>,
    )

    fun normalize(raw: List<String>): List<String> =
        raw.map { it.trim() }.filter(String::isNotEmpty).distinct()

    fun parse(text: String, known: List<String>): Parsed {
        var scanned = text
        val legacy = linkedSetOf<String>()
        // Known tags go first, longest first, so tags containing spaces win over shorter prefixes.
        normalize(known)
            .sortedByDescending { it.length }
            .forEach { tag ->
                val regex = Regex("(^|\\s)#${Regex.escape(tag)}(?=\\s|$)")
                if (regex.containsMatchIn(scanned)) {
                    legacy += tag
                    scanned = regex.replace(scanned) { match -> "${match.groupValues[1]} " }
                }
            }
        val tagRegex = Regex("(?:^|\\s)#([^\\s#]+)")
        val markdown = tagRegex.findAll(scanned).map { it.groupValues[1] }.toList()
        val title = tagRegex.replace(scanned, "").replace(Regex("\\s+"), " ").trim()
        // Matched known tags come first, in the known list's order, followed by inline tags. Any
        // duplicates between the two are dropped.
        val tags = normalize(normalize(known).filter(legacy::contains) + markdown)
        return Parsed(title, tags)
    }

    fun suggestions(text: String, known: List<String>): List<String> {
        // Returns nothing unless the text ends in a `#` token. A bare trailing "#" yields an empty
        // token, which every known tag contains, so the first six are offered.
        val token = Regex("(?:^|\\s)#([^\\s#]*)$").find(text)?.value?.substringAfter('#') ?: return emptyList()
        return normalize(known)
            .filter { it.contains(token, ignoreCase = true) }
            .take(6)
    }

    fun replacingSuggestion(text: String): String =
        Regex("(?:^|\\s)#([^\\s#]*)$").replace(text, " ").trim()

    /**
     * Strips leading hashes and trims each segment: "##a / b " becomes "a/b".
     */
    fun path(raw: String): String = raw.replace(Regex("^#+"), "")
        .split('/').joinToString("/") { it.trim() }.trim()

    /**
     * "a/b/c/d" fails because it has four levels, and "a//b" fails because a segment is empty.
     */
    fun validate(value: String) {
        val ok = value.isNotEmpty() && value.length <= 50 && value.split('/').size <= 3 &&
            value.split('/').all(String::isNotEmpty) &&
            !value.any { it == '#' || it == '\n' || it == '\r' }
        require(ok) { "标签支持最多三级、50 个字符；用 / 分隔，名称不能为空。" }
    }

    fun selection(raw: List<String>): List<String> {
        val tags = normalize(raw)
        // The limit counts tags after duplicates are removed.
        require(tags.size <= 10) { "最多选择 10 个标签" }
        tags.forEach(::validate)
        return tags
    }

    fun sortedLibrary(values: List<String>): List<String> {
        val collator = Collator.getInstance(Locale.SIMPLIFIED_CHINESE)
        return normalize(values).sortedWith { left, right ->
            val leftParts = left.split('/')
            val rightParts = right.split('/')
            val shared = minOf(leftParts.size, rightParts.size)
            for (index in 0 until shared) {
                val comparison = compareSegment(collator, leftParts[index], rightParts[index])
                // When the collator calls two different segments equal, plain string comparison
                // breaks the tie, so distinct tags never compare as equal.
                if (comparison == 0 && leftParts[index] != rightParts[index]) {
                    val exact = leftParts[index].compareTo(rightParts[index])
                    if (exact != 0) return@sortedWith exact
                }
                if (comparison != 0) return@sortedWith comparison
            }
            // If all shared segments match, the parent sorts before its child: "a" before "a/b".
            leftParts.size.compareTo(rightParts.size)
        }
    }


    // Natural ordering: digit runs compare numerically, everything else through the collator.
    private fun compareSegment(collator: Collator, left: String, right: String): Int {
        val leftParts = Regex("[0-9]+|[^0-9]+").findAll(left).map { it.value }.toList()
        val rightParts = Regex("[0-9]+|[^0-9]+").findAll(right).map { it.value }.toList()
        for (index in 0 until minOf(leftParts.size, rightParts.size)) {
            val comparison = if (
                leftParts[index].all(Char::isDigit) && rightParts[index].all(Char::isDigit)
            ) {
                // `BigInteger` handles digit runs of any length, so "item2" sorts before "item10".
                BigInteger(leftParts[index]).compareTo(BigInteger(rightParts[index]))
            } else {
                collator.compare(leftParts[index], rightParts[index])
            }
            if (comparison != 0) return comparison
        }
        return leftParts.size.compareTo(rightParts.size)
    }

    fun choices(
        account: MobileLibraryAccount,
        extra: List<String>,
        selected: List<String>,
    ): List<String> = sortedLibrary(normalize(account.tags + selected).filter { tag ->
        tag in selected || account.archived.map(::path).none { it == path(tag) }
    })

    fun additions(tags: List<String>, previous: List<String>): List<String> {
        val added = tags.filterNot(previous::contains).flatMap { tag ->
            val parts = tag.split('/')
            // Each new tag brings its ancestors along: "a/b/c" adds "a", "a/b" and "a/b/c".
            parts.indices.map { parts.take(it + 1).joinToString("/") }
        }
        return normalize(previous + added)
    }
}
