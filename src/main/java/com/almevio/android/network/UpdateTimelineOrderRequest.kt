/*
 * Request body that nests TimelineOrderSettings under a top-level "settings" key.
 */
package com.almevio.android.network

import com.google.gson.annotations.SerializedName

data class UpdateTimelineOrderRequest(@SerializedName("settings") val settings: TimelineOrderSettings)
