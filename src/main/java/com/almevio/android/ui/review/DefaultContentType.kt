/*
 * A content-type function that returns null for every item.
 */
package com.almevio.android.ui.review

private object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
