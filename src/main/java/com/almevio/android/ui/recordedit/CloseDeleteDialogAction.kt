/*
 * Dismisses the delete confirmation by clearing its flag, leaving the record untouched.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

/** RecordEditScreen 关闭删除确认 */
internal class CloseDeleteDialogAction(private val deleting: MutableState<Boolean>) {
    operator fun invoke() { deleting.value = false }
}
