/*
 * Returns zero minus its argument. Negating Int.MIN_VALUE overflows to itself.
 */
package com.almevio.android.ui.home

/**
 * 返回参数的相反数
 */
internal object NegateSecond : (Int) -> Int {
    override fun invoke(value: Int): Int {
        return 0 - value
    }
}
