/*
 * Callback that clears the voice-start flag and then shows the bottom record sheet, both held as
 * shared Compose state.
 */
package com.almevio.android.ui.home

/**
 * 打开底部记录抽屉，且不以语音输入开始。
 */
internal class ResetVoiceShowSheet(
    private val startWithVoice: androidx.compose.runtime.MutableState<Boolean>,
    private val showBottomSheet: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        startWithVoice.value = false
        showBottomSheet.value = true
    }
}
