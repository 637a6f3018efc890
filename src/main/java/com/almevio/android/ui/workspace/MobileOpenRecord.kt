/*
 * Holds an open timer record read through Gson and derives its title, tags, editing text, day and
 * fingerprint. Tags come from the snapshot when present and are otherwise parsed from the content;
 * the title and editing text both depend on that choice.
 */
package com.almevio.android.ui.workspace

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Locale

data class MobileOpenRecord(
    val content: String,
    val startTime: String,
    val createdAt: String? = null,
    val todoId: Int? = null,
    val todoViewDate: String? = null,
    @SerializedName("tags") val tagSnapshot: List<String>? = null
) {
    val start: Long? get() = MobileOverview.timestamp(startTime)
    // Uses todoViewDate only if it is a strict yyyy-MM-dd date, otherwise the start day.
    val todoDay: String get() = todoViewDate?.takeIf {
        // Non-lenient parsing plus the format round-trip rejects impossible or unpadded values,
        // and any exception counts as invalid.
        runCatching { it.length == 10 && SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }.let { format -> format.format(checkNotNull(format.parse(it))) == it } }.getOrDefault(false)
    } ?: MobileOverview.day(start ?: System.currentTimeMillis())
    val title: String get() = MobileRecordTags.parse(content, tags).first.ifBlank { content }
    val tags: List<String> get() = tagSnapshot?.let(MobileRecordTags::normalize) ?: MobileRecordTags.parse(content).second
    /**
     * Appends only snapshot tags that the content does not already contain, each as a space and
     * hash prefix, so editing keeps every tag.
     */
    val editingContent: String get() {
        val parsedTags = MobileRecordTags.parse(content, tags).second
        return content + tags.filterNot { it in parsedTags }.joinToString("") { " #$it" }
    }
    /**
     * The tags part is added only when a snapshot exists, so records without one hash only the
     * base fields.
     */
    val fingerprint get() = MobileTimerEngine.fingerprint(listOf(startTime, content, todoId?.toString().orEmpty()).joinToString("|") + (todoViewDate?.let { "|$it" }.orEmpty()) + (tagSnapshot?.let { "|tags:v1:${Gson().toJson(tags)}" }.orEmpty()))
    /**
     * Compares the parsed start and effective tags rather than the raw strings used by
     * fingerprint.
     */
    fun same(other: MobileOpenRecord?) = other != null && start == other.start && content == other.content && todoId == other.todoId && todoViewDate == other.todoViewDate && tags == other.tags
}
