/*
 * A todo's status: the wire value the server sends and takes ("pending", "in-progress",
 * "completed", "cancelled") and the label the UI shows.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

enum class TodoStatus(val value: String, val displayName: String) {
    @SerializedName("pending") PENDING("pending", "待办"),
    @SerializedName("in-progress") IN_PROGRESS("in-progress", "进行中"),
    @SerializedName("completed") COMPLETED("completed", "已完成"),
    @SerializedName("cancelled") CANCELLED("cancelled", "已取消"),
}
