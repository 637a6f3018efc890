package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

data class MobilePlanCandidate(
    val task: Todo,
    val displayTitle: String,
    val isSubtask: Boolean,
    val parentTitle: String,
    val subtaskTotal: Int,
    val matchedSubtaskTitle: String,
)
