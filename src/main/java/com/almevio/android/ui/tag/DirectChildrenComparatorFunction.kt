/*
 * Wraps tagPathComparator as a function object, passing both paths through and returning its
 * result unchanged.
 */
package com.almevio.android.ui.tag

/**
 * 直接子节点排序用的比较函数（对 tagPathComparator 的函数引用）
 */
internal object DirectChildrenComparatorFunction : (String, String) -> Int {
    override fun invoke(p1: String, p2: String): Int {
        return tagPathComparator(p1, p2)
    }
}
