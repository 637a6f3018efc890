/*
 * Holds a first-to-last pair whose label formats both ends with MobilePlanRules.clock.
 */
package com.almevio.android.ui.workspace

data class MobilePlanRange(
    val first: Int,
    val last: Int,
) {
    val label: String
        get() = "${MobilePlanRules.clock(first)} – ${MobilePlanRules.clock(last)}"
}
