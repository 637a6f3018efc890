package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Date, time and repeat values are plain strings or ints that are passed through unchecked. The
 * constructor does not tie the size of childTags to childTitles.
 */
data class CreateTodoRequest(
    @SerializedName("title")
    val title: String,
    @SerializedName("tag")
    val tag: String? = null,
    @SerializedName("tags")
    val tags: List<String>? = null,
    @SerializedName("estimatedTime")
    val estimatedTime: Double? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("progress")
    val progress: Int? = null,
    @SerializedName("priority")
    val priority: Int? = null,
    @SerializedName("isImportant")
    val isImportant: Boolean? = null,
    @SerializedName("categoryId")
    val categoryId: Int? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("noteColor")
    val noteColor: String? = null,
    @SerializedName("scheduledTime")
    val scheduledTime: String? = null,
    @SerializedName("plannedStartTime")
    val plannedStartTime: String? = null,
    @SerializedName("plannedEndTime")
    val plannedEndTime: String? = null,
    @SerializedName("taskDate")
    val taskDate: String? = null,
    @SerializedName("parentId")
    val parentId: Int? = null,
    @SerializedName("isRecurring")
    val isRecurring: Boolean? = null,
    @SerializedName("repeatDays")
    val repeatDays: List<Int>? = null,
    @SerializedName("repeatEndDate")
    val repeatEndDate: String? = null,
    @SerializedName("repeatType")
    val repeatType: String? = null,
    @SerializedName("remindAt")
    val remindAt: String? = null,
    @SerializedName("inboxSnoozedUntil")
    val inboxSnoozedUntil: String? = null,
    // 附属子任务标题列表 — 不用于网络请求 DTO
    @Transient
    val childTitles: List<String> = emptyList(),
    // 每个子任务的 tags
    @Transient
    val childTags: List<List<String>> = emptyList(),
    /** 草稿 ID */
    @Transient
    val draftId: String = ""
)
