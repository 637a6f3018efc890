/*
 * Click handler that asks the plan store to add a segment.
 */
package com.almevio.android.ui.workspace

private class MobilePlanAddSegmentAction(
    private val store: MobilePlanStore,
) : Function0<Unit> {
    override fun invoke() {
        store.addSegment()
    }
}
