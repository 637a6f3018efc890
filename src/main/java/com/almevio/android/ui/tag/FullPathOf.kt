/*
 * Key selector that returns a flat tag node's full path as its list key.
 */
package com.almevio.android.ui.tag

internal object FullPathOf : Function1<FlatTagNode, Any> {
    override operator fun invoke(it: FlatTagNode): String {
        return it.fullPath
    }
}
