package com.almevio.android.ui.workspace

/** Immutable state of the record form. */
data class MobileRecordFormState(
    val content: String = "",
    val from: Long? = null,
    val to: Long? = null,
    val tags: List<String> = emptyList(),
    val images: List<String> = emptyList(),
    val rating: Int = 0,
    val linkedTitle: String = "",
    val loading: Boolean = false,
    val ready: Boolean = true,
    val saving: Boolean = false,
    val uploading: Boolean = false,
    val error: String? = null,
    val inputLocked: Boolean = false,
    val saveLabel: String = "保存",
    val allowCloseWhileSaving: Boolean = false,
    val pendingRetry: Boolean = false,
)
