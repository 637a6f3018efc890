package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class UpdateTodoResponse(
    @SerializedName("todo") val todo: Todo
)
