/*
 * Adapts any (String, String) -> Int function into a Comparator<String>, so sorting APIs can use
 * it; compare returns the function's result as is.
 */
package com.almevio.android.ui.tag

/**
 * SAM Comparator适配器
 */
internal class TagPathSamComparator(
    private val comparatorFunction: (String, String) -> Int
) : Comparator<String> {
    override fun compare(o1: String, o2: String): Int {
        return comparatorFunction(o1, o2)
    }
}
