/*
 * A function object whose invoke does nothing, usable as an empty callback.
 */
package com.almevio.android.ui.timeline

private object WeekPlanBlockNoOp2 : () -> Unit {
    override fun invoke() = Unit
}
