/*
 * Click callback that writes a stored original string back into the editor by calling changeText
 * with it and the shared editor state, then clears aiOriginal.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import kotlin.jvm.functions.Function0

internal class OriginalTextOnClick(
    private val original: String,
    private val fullPage: Boolean,
    private val text: MutableState<String>,
    private val parseError: MutableState<String>,
    private val from: MutableLongState,
    private val known: MutableState<List<String>>,
    private val suppressed: MutableState<Set<String>>,
    private val manualTags: MutableState<List<String>>,
    private val tags: MutableState<List<String>>,
    private val to: MutableLongState,
    private val aiOriginal: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // original is fixed when the object is constructed, so the restored text is whatever was
        // captured then, not what aiOriginal holds at click time.
        changeText(
            fullPage,
            text,
            parseError,
            from,
            known,
            suppressed,
            manualTags,
            tags,
            to,
            original,
        )
        // This runs only after changeText returns, so aiOriginal still holds its old value during
        // that call.
        aiOriginal.value = null
    }
}
