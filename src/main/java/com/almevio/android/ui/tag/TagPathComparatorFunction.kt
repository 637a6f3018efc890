/*
 * Function object that compares two tag paths by calling tagPathComparator and returning its
 * result unchanged.
 */
package com.almevio.android.ui.tag

/**
 * 按标签路径比较（对 tagPathComparator 的函数引用）
 */
internal object TagPathComparatorFunction : (String, String) -> Int {
    override fun invoke(p1: String, p2: String): Int {
        return tagPathComparator(p1, p2)
    }
}
