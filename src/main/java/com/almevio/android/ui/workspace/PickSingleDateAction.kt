/*
 * A no-argument click handler that calls pickDate with the four values it holds and false as the
 * final argument, the same call that PickOtherDateAction makes.
 */
package com.almevio.android.ui.workspace

import android.content.Context

import androidx.compose.runtime.MutableState

/** 打开日期选择器选择开始日期。 */
    private class PickSingleDateAction(
        private val context: Context,
        private val spanEnd: MutableState<String>,
        private val date: MutableState<String>,
        private val isSpanMode: MutableState<Boolean>
    ) : () -> Unit {
        override fun invoke() {
            pickDate(context, spanEnd, date, isSpanMode, false)
        }
    }
