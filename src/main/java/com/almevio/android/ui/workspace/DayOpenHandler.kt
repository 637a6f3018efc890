/*
 * Forwards a tapped cell's day string to the callback; a null cell ignores the tap.
 */
package com.almevio.android.ui.workspace

/** 点有印迹的某一天：把该天通过回调上抛；空格子不响应。 */
internal class DayOpenHandler(
    private val cell: MobileImprintExtras.Cell?,
    private val onOpenDay: (String) -> Unit,
) {
    operator fun invoke() {
        cell?.let { onOpenDay(it.day) }
    }
}
