/*
 * Sorts date groups by their date in descending order.
 */
package com.almevio.android.viewmodel

import kotlin.comparisons.compareValues

class DateGroupDateComparator : Comparator<DateGroup> {
    override fun compare(o1: DateGroup, o2: DateGroup): Int {
        // Arguments are passed in swapped order, which reverses the ordering.
        return compareValues(o2.date, o1.date)
    }
}
