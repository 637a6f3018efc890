package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only the message field is read; its JSON key is fixed by SerializedName.
 */
data class DeleteTodoResponse(
    @SerializedName("message")
    val message: String
)
