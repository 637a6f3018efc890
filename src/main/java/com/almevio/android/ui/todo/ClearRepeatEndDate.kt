/*
 * Function object that clears the repeat end date; an empty value is shown as never ending.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

/** 事件重复设定：清除重复结束时间 */
internal class ClearRepeatEndDate(private val repeatEndDate: MutableState<String>) : () -> Unit {
    override fun invoke() {
        repeatEndDate.value = ""
    }
}
