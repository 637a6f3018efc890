/*
 * Groups pending and checking flags with a notice text; by default both flags are false and the
 * notice is empty.
 */
package com.almevio.android.ui.workspace

data class MobileMiniProgramCheckoutState(
    val pending: Boolean = false,
    val checking: Boolean = false,
    val notice: String = ""
)
