/*
 * Updates both range ends in one callback, the start before the end, passing each value on
 * unchanged.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableLongState

class FromToSetter(private val from: MutableLongState, private val to: MutableLongState) : (Long, Long) -> Unit {
    override fun invoke(fromValue: Long, toValue: Long) {
        setFrom(from, fromValue)
        setTo(to, toValue)
    }
}
