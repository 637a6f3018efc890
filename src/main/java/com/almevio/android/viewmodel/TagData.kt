/*
 * Pairs a Float hours total with an Int count as an immutable data-class value.
 */
package com.almevio.android.viewmodel

data class TagData(
    val hours: Float,
    val count: Int
)
