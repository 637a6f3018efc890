/*
 * Suggests up to three tag paths for a piece of text, using earlier tagged samples and the tag
 * names themselves. Text is normalized by clean and broken into features, and each sample is
 * scored by feature overlap. Tags already selected, or written in the text as #tag, are excluded.
 * Paths whose last segment appears in the text get a fallback score. The results are then ranked,
 * and a parent is dropped when a child shadows it.
 */
package com.almevio.android.ui.workspace

import java.text.Collator
import java.text.Normalizer
import java.util.Locale

internal object MobileTagMemory {
    /**
     * Applies NFKC and lowercases the text. Whitespace, control characters and markdown
     * punctuation then collapse to single spaces, and the result is trimmed and capped at 240
     * characters. For example, "**Read  Book**" becomes "read book".
     */
    fun clean(text: String): String = Normalizer.normalize(text, Normalizer.Form.NFKC)
        .lowercase(Locale.ROOT)
        .replace(Regex("""[\s]+"""), " ")
        .replace(Regex("""[\u0000-\u001f]+"""), " ")
        .replace(Regex("""[`*_#>~\[\](){}|]+"""), " ")
        .replace(Regex("""\s+"""), " ")
        .trim()
        .take(240)

    // Latin words are kept whole, other runs are split into overlapping two-character pieces.
    private fun features(text: String): Set<String> {
        val value = linkedSetOf<String>()
        Regex("""[a-z0-9]{2,}|[\u4e00-\u9fff]+""").findAll(text).forEach { match ->
            val item = match.value
            if (item.first() in 'a'..'z') {
                value += item
            } else {
                // For example, "读书笔记" yields 读书, 书笔 and 笔记, while a single-character run yields
                // nothing.
                for (index in 0 until item.length - 1) value += item.substring(index, index + 2)
            }
        }
        return value
    }

    fun recommend(text: String, library: List<String>, samples: List<MobileTagSample>, selected: List<String>): List<String> {
        data class Score(val value: Double, val at: Double)

        // Multi-line text never gets suggestions.
        if ('\n' in text) return emptyList()
        val current = clean(text)
        val currentFeatures = features(current)
        if (current.length < 2 || currentFeatures.isEmpty()) return emptyList()
        val excluded = (selected + Regex("""#([^\s#]+)""").findAll(text).map { it.groupValues[1] }).toSet()
        // Once ten or more tags are excluded, no suggestions are made.
        if (excluded.size >= 10) return emptyList()
        val libraryPaths = library.distinct().filter { it !in excluded }
        val scores = linkedMapOf<String, Score>()
        // Only the first 300 samples are considered, and infinite or NaN timestamps are removed so
        // that comparisons by time stay ordered.
        val safeSamples = samples.take(300).filter { !it.at.isInfinite() && !it.at.isNaN() }
        // The newest sample with exactly the same text wins over any similarity match.
        val exactSamples = safeSamples.filter { clean(it.text) == current }.maxByOrNull { it.at }
        val candidateSamples = exactSamples?.let(::listOf) ?: safeSamples
        candidateSamples.forEach { sample ->
            val sampleFeatures = features(clean(sample.text))
            val common = currentFeatures.count { it in sampleFeatures }
            // This is twice the shared count over the combined size. For example, 2 shared
            // features out of 3 + 5 gives 4 / 8 = 0.5, which passes the 0.46 bar.
            val value = common * 2.0 / (currentFeatures.size + sampleFeatures.size).coerceAtLeast(1)
            // At least two shared features are required, or one when the current text has only a
            // single feature. An exact match skips both checks.
            if (exactSamples != null || (value >= 0.46 && common >= minOf(2, currentFeatures.size))) {
                sample.tags.take(10).filter { it in libraryPaths }.forEach { path ->
                    val next = if (exactSamples != null) 10.0 else value
                    val previous = scores[path]
                    // The higher score is kept for each path, and on a tie the newer sample's time
                    // is kept.
                    if (previous == null || previous.value < next || previous.value == next && sample.at > previous.at) {
                        scores[path] = Score(next, sample.at)
                    }
                }
            }
        }
        libraryPaths.forEach { path ->
            val leaf = clean(path.substringAfterLast('/'))
            // A fallback score of 0.55 is given when the cleaned leaf name occurs in the text, but
            // only for paths not already scored.
            if (leaf.length >= 2 && current.contains(leaf) && path !in scores) scores[path] = Score(0.55, 0.0)
        }
        val collator = Collator.getInstance(Locale.SIMPLIFIED_CHINESE)
        // Entries are ordered by score, then by recency, then deeper paths first, then by Chinese
        // collation of the path.
        val ordered = scores.entries.sortedWith(
            compareByDescending<Map.Entry<String, Score>> { it.value.value }
                .thenByDescending { it.value.at }
                .thenByDescending { it.key.split('/').size }
                .thenComparator { a, b -> collator.compare(a.key, b.key) }
        )
        // A parent path is dropped when one of its children scores at least as high.
        return ordered
            .filter { entry -> scores.none { it.key.startsWith("${entry.key}/") && it.value.value >= entry.value.value } }
            .take(3)
            .map { it.key }
    }
}
