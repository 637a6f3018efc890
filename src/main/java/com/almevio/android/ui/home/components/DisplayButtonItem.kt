/*
 * Pairs a QuickButton with its list position and a custom flag, for display.
 */
package com.almevio.android.ui.home.components

import com.almevio.android.data.model.QuickButton

data class DisplayButtonItem(
    val index: Int,
    val isCustom: Boolean,
    val button: QuickButton
)
