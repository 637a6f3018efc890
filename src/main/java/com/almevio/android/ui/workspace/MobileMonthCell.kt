/*
 * Pairs a nullable date string with a number that defaults to zero.
 */
package com.almevio.android.ui.workspace

data class MobileMonthCell(val date: String?, val number: Int = 0)
