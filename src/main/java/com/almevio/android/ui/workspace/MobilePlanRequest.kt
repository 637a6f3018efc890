package com.almevio.android.ui.workspace

data class MobilePlanRequest(
    val day: String,
    val todoId: Int? = null,
    val blockId: String? = null,
)
