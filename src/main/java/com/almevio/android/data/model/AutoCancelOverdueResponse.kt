package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Response for auto-cancel overdue todos API
 */
data class AutoCancelOverdueResponse(
    @SerializedName("cancelledCount")
    val cancelledCount: Int = 0,
    @SerializedName("todos")
    val todos: List<Todo> = emptyList()
)
