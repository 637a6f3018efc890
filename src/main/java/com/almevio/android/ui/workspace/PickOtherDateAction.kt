/*
 * Has the same shape as PickSingleDateAction: it calls pickDate with the same context, the same
 * three states and false, so the two classes behave identically.
 */
package com.almevio.android.ui.workspace

import android.content.Context

import androidx.compose.runtime.MutableState

/** 打开日期选择器选择开始日期。 */
    private class PickOtherDateAction(
        private val context: Context,
        private val spanEnd: MutableState<String>,
        private val date: MutableState<String>,
        private val isSpanMode: MutableState<Boolean>
    ) : () -> Unit {
        override fun invoke() {
            pickDate(context, spanEnd, date, isSpanMode, false)
        }
    }
