/*
 * Click handler for a timeline block: a record block opens by its id, and any other block opens as
 * a plan with its id and day. Blocks without an id do nothing.
 */
package com.almevio.android.ui.workspace

internal class BlockClickAction(
    private val block: MobileTimelineExtras.Block,
    private val onOpenRecord: (Int) -> Unit,
    private val onOpenPlan: (Int, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (block.isRecord) {
            val id = block.id
            if (id != null) onOpenRecord(id)
        } else {
            val id = block.id
            if (id != null) onOpenPlan(id, block.day)
        }
    }
}
