/*
 * Gson-mapped paging info; absent fields default to page 1, limit 100, total 0 and pages 0.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class Pagination(
    @SerializedName("page") val page: Int = 1,
    @SerializedName("limit") val limit: Int = 100,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("pages") val pages: Int = 0
)
