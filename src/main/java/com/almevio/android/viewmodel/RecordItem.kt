/*
 * A time record as the timeline lists it: display date, "HH:mm - HH:mm" span, duration text,
 * content, tags, images, hierarchical tags and rating.
 */
package com.almevio.android.viewmodel

import com.almevio.android.data.model.HierarchicalTag

data class RecordItem(
    val id: Int,
    val date: String,
    val time: String,
    val duration: String,
    val content: String,
    val tags: List<String>,
    val images: List<String>,
    val hierarchicalTags: List<HierarchicalTag>,
    val rating: Int
)
