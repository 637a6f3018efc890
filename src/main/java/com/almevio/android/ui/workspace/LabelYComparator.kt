/*
 * Orders labels by ascending point y, so a smaller y comes first.
 */
package com.almevio.android.ui.workspace

import java.util.Comparator

class LabelYComparator : Comparator<Label> {
    override fun compare(a: Label, b: Label): Int = compareValues(a.point.y, b.point.y)
}
