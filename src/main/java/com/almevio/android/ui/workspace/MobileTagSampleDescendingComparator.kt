/*
 * Sorts tag samples newest first by comparing their at values with the arguments swapped.
 */
package com.almevio.android.ui.workspace

import kotlin.comparisons.compareValues

/** 倒序（最新在前）。 */
private class MobileTagSampleDescendingComparator : Comparator<MobileTagSample> {
    override fun compare(a: MobileTagSample, b: MobileTagSample): Int = compareValues(b.at, a.at)
}
