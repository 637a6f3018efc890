/*
 * Holds typed schedule text and an optional native interval, which counts only when both bounds
 * are set.
 */
package com.almevio.android.ui.workspace

internal data class MobileScheduleDraft(
    val text: String = "",
    val nativeStart: Long? = null,
    val nativeEnd: Long? = null,
) {
    val hasNativeInterval: Boolean get() = nativeStart != null && nativeEnd != null
    /**
     * Retyping builds a new draft from the text alone, so both native bounds reset to null.
     */
    fun type(text: String): MobileScheduleDraft = MobileScheduleDraft(text)
}
