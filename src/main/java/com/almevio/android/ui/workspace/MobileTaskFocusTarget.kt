package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.Todo

internal class MobileTaskFocusTarget(
    private val original: MobileTaskRow,
    private val focusDelegate: MutableState<MobileTaskRow?>
) : (Todo) -> Unit {
    override fun invoke(target: Todo) {
        focusDelegate.value = MobileTaskRow(target, original.day)
    }
}
