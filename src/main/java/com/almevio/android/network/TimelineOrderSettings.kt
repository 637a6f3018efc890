/*
 * Gson body object carrying the timeline ordering flag under the JSON name timelineReversed.
 */
package com.almevio.android.network

import com.google.gson.annotations.SerializedName

data class TimelineOrderSettings(
    @SerializedName("timelineReversed") val timelineReversed: Boolean
)
