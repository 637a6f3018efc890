/*
 * One block in a plan range, spanning start to end, that may be backed by a stored time record.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.TimeRecord

data class MobilePlanBlock(
    val key: String,
    val todoId: Int,
    val title: String,
    val start: Long,
    val end: Long,
    val range: MobilePlanRange,
    val blockId: String? = null,
    val clipped: Boolean = false,
    val record: TimeRecord? = null
) {
    /**
     * True only when the block has a blockId, is not clipped, and has no record attached.
     */
    val movable: Boolean
        get() = record == null && blockId != null && !clipped
}
