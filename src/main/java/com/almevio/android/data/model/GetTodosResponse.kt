package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

// Response wrapper
data class GetTodosResponse(
    @SerializedName("todos") val todos: List<Todo> = emptyList(),
    @SerializedName("total") val total: Int = 0
)
