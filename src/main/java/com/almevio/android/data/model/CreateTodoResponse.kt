package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Create Todo Response
 */
data class CreateTodoResponse(
    @SerializedName("todo") val todo: Todo
)
