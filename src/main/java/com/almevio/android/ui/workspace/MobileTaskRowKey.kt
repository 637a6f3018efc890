/*
 * A reusable function object that returns a task row's key.
 */
package com.almevio.android.ui.workspace

internal object MobileTaskRowKey : (MobileTaskRow) -> Any {
    override fun invoke(row: MobileTaskRow): Any = row.key
}
