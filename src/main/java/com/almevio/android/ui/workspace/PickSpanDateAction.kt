/*
 * A no-argument click handler that calls pickDate with true as the final argument. It is the only
 * one of the three date actions that passes true.
 */
package com.almevio.android.ui.workspace

import android.content.Context

import androidx.compose.runtime.MutableState

/** 打开日期选择器选择跨天结束日期。 */
    private class PickSpanDateAction(
        private val context: Context,
        private val spanEnd: MutableState<String>,
        private val date: MutableState<String>,
        private val isSpanMode: MutableState<Boolean>
    ) : () -> Unit {
        override fun invoke() {
            pickDate(context, spanEnd, date, isSpanMode, true)
        }
    }
