/*
 * Holds one suggested change from oldPath to newPath with a reason; uniqueKey joins kind and both
 * paths, so merge from a to b gives merge:a->b.
 */
package com.almevio.android.ui.workspace

data class TagCoachAction(
    val category: String,
    val kind: String,
    val oldPath: String,
    val newPath: String,
    val reason: String,
) {
    fun isMerge(): Boolean = kind == "merge"

    val uniqueKey: String get() = "$kind:$oldPath->$newPath"
}
