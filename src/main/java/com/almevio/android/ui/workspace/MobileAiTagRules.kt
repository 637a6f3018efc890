/*
 * Normalizes slash-separated hierarchical tags and turns AI tag-recommendation responses into
 * AiTagRecommendation entries, cleaning every tag through MobileTaskTagRules.path.
 * expandTagWithAncestors turns one raw tag into its chain of ancestors. mergeCustomTags uses that
 * chain to append new tags after existing ones without duplicates. The two error helpers classify
 * failed requests and read a message from the HTTP error body.
 */
package com.almevio.android.ui.workspace

import com.google.gson.Gson
import com.google.gson.JsonObject

object MobileAiTagRules {
    fun expandTagWithAncestors(raw: String): List<String> {
        val parts = raw
            .trim()
            .removePrefix("#")
            .split('/')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .take(3)
        if (parts.isEmpty()) return emptyList()
        // Builds every prefix of up to three segments, so "#work/ project/a/b" gives work,
        // work/project and work/project/a.
        return parts.indices.map { index -> parts.take(index + 1).joinToString("/") }
    }

    fun mergeCustomTags(existing: List<String>, additions: List<String>): List<String> {
        val seen = linkedSetOf<String>()
        val result = mutableListOf<String>()
        fun push(tag: String) {
            val cleaned = MobileTaskTagRules.path(tag)
            // Empty cleaned paths are dropped, and a tag is appended only the first time its
            // cleaned form is seen, so existing tags keep their order ahead of the additions.
            if (cleaned.isNotEmpty() && seen.add(cleaned)) result.add(cleaned)
        }
        existing.forEach(::push)
        additions.forEach { raw ->
            expandTagWithAncestors(raw).forEach(::push)
        }
        return result
    }

    internal fun parseRecommendations(
        response: JsonObject,
        existingTags: List<String>,
    ): List<AiTagRecommendation> {
        // Recommendations are read from a "data" object when one is present, otherwise from the
        // response root; a missing or non-array field yields an empty list.
        val data = response.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: response
        val recommendations = data.get("recommendations")
            ?.takeIf { it.isJsonArray }
            ?.asJsonArray
            ?: return emptyList()
        val existing = existingTags
            .map { MobileTaskTagRules.path(it) }
            .filter { it.isNotEmpty() }
            .toSet()
        val used = mutableSetOf<String>()
        return recommendations.mapNotNull { item ->
            val value = item.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val raw = value.get("tag")
                ?.takeIf { it.isJsonPrimitive }
                ?.asString
                ?.trim()
                ?.removePrefix("#")
                .orEmpty()
            val tag = MobileTaskTagRules.path(raw)
            // Blank tags and repeats of an already accepted cleaned tag are skipped, so each tag
            // appears at most once.
            if (tag.isEmpty() || !used.add(tag)) return@mapNotNull null
            // isNew is taken from the response when present; otherwise the tag counts as new when
            // its cleaned path is not among the cleaned existing tags.
            AiTagRecommendation(
                tag = tag,
                isNew = value.get("isNew")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: (tag !in existing),
                reason = value.get("reason")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty(),
            )
        }
    }

    /**
     * Any 403 or 429 counts as blocked, as does any other status whose body contains one of the
     * listed error codes.
     */
    fun isQuotaOrVipBlock(httpCode: Int, errorBody: String?): Boolean {
        val body = errorBody.orEmpty()
        return httpCode == 403 ||
            httpCode == 429 ||
            body.contains("VIP_REQUIRED") ||
            body.contains("DAILY_LIMIT_REACHED") ||
            body.contains("QUOTA_EXCEEDED")
    }

    fun extractErrorMessage(errorBody: String?, fallback: String): String {
        if (errorBody.isNullOrBlank()) return fallback
        // Unparseable JSON, or a missing, non-text or blank message, all fall back to the given
        // text.
        return runCatching {
            Gson().fromJson(errorBody, JsonObject::class.java)
                .get("message")
                ?.takeIf { it.isJsonPrimitive }
                ?.asString
                ?.takeIf { it.isNotBlank() }
        }.getOrNull() ?: fallback
    }
}
