/*
 * A content-type function that gives null for every item, so all items share one type.
 */
package com.almevio.android.ui.todo

object TodoListViewNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
