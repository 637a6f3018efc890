/*
 * Click callback that passes its fixed timeline row, unchanged, to the open callback.
 */
package com.almevio.android.ui.workspace

/** 小时网格点击行。 */
internal class MobileHourGridRowClick(
    private val onOpen: (MobileTimelineItem) -> Unit,
    private val row: MobileTimelineItem,
) : () -> Unit {

    override fun invoke() {
        onOpen(row)
    }
}
